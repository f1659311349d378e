/*
 * main runs as a single pass. It first compares the newest input file against the resources.ap_
 * stamp and returns early when nothing has changed. Otherwise it wipes its outputs, unpacks every
 * AAR (class files go to target/classes, or to target/test-classes for test AARs) and puts the
 * libraries in order. Macros are gathered from all libraries before any resource is rewritten,
 * because copyRewritten expands @macro references from that shared map. Resources and assets are
 * staged under target/android, and frameworkExt builds a package for framework names missing from
 * framework-res.apk. Finally one aapt call writes R.java and resources.ap_. frameworkExt reads the
 * static android path, so main must set it first.
 */
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs, puts their classes
 * on the class path, rewrites the aapt2-only syntax of their resources for Debian's aapt v1, and runs
 * aapt to make R.java and the resource package (with the assets) that Robolectric loads.
 *
 * Arguments: basedir targetDir framework-res.apk android-all.jar resourceOrder(comma list)
 */
public class AarPrep {
    /**
     * These are set at the start of main and are not reassigned later.
     */
    static Path base, target, android;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        Path frameworkRes = Paths.get(args[2]);
        Path androidAll = Paths.get(args[3]);
        // Names in this list that match no unpacked AAR are ignored when the resource order is
        // built.
        List<String> order = Arrays.asList(args[4].split(","));
        android = target.resolve("android");
        // aapt writes resources.ap_ as its final output, so the file's time marks the last
        // finished run.
        Path stamp = android.resolve("resources.ap_");
        // newest gives 0 for a missing path, so an absent input never forces a rebuild. Any file
        // changed after the stamp does force one, as does a missing R source folder or a missing
        // classes/androidx.
        if (Files.exists(stamp) && Files.exists(target.resolve("generated-sources/r"))
                && newest(base.resolve("src/main/res")) < Files.getLastModifiedTime(stamp).toMillis()
                && newest(base.resolve("src/main/assets")) < Files.getLastModifiedTime(stamp).toMillis()
                && newest(base.resolve("src/main/AndroidManifest.xml")) < Files.getLastModifiedTime(stamp).toMillis()
                && newest(target.resolve("aars")) < Files.getLastModifiedTime(stamp).toMillis()
                && Files.exists(target.resolve("classes/androidx"))) {
            System.out.println("AarPrep: resources up to date");
            return;
        }
        // Clearing these trees keeps files from AARs that have since been removed out of the new R
        // sources and package. target/classes is not cleared.
        deleteTree(android);
        deleteTree(target.resolve("generated-sources/r"));
        Files.createDirectories(target.resolve("generated-sources/r"));

        // A TreeMap keeps the AAR names sorted, which gives the alphabetical tail of the resource
        // order.
        Map<String, Path> aars = new TreeMap<>();
        for (Path aar : list(target.resolve("aars"))) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = android.resolve("aars").resolve(name);
            unzip(aar, dir);
            extractClasses(dir, target.resolve("classes"));
            aars.put(name, dir);
        }
        for (Path aar : list(target.resolve("test-aars"))) {
            // Test AARs keep their .aar suffix in the folder name and supply only classes. Their
            // resources and assets are not used.
            Path dir = android.resolve("test-aars").resolve(aar.getFileName().toString());
            unzip(aar, dir);
            extractClasses(dir, target.resolve("test-classes"));
        }

        // Library resources, in the given order, then the others alphabetically.
        List<String> names = new ArrayList<>();
        for (String n : order) if (aars.containsKey(n)) names.add(n);
        // Example: order "b,x" with AARs a, b and c gives b, a, c, and x is dropped.
        for (String n : aars.keySet()) if (!names.contains(n)) names.add(n);
        Map<String, String> macros = new HashMap<>();
        // Macros from all libraries go into one map. A name defined twice keeps the value from the
        // later library in this order.
        for (String n : names) collectMacros(aars.get(n).resolve("res"), macros);
        List<Path> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        for (String n : names) {
            Path res = aars.get(n).resolve("res");
            // Libraries with a missing or empty res folder get no -S entry.
            if (Files.isDirectory(res) && !list(res).isEmpty()) {
                Path out = android.resolve("res").resolve(n);
                copyRewritten(res, out, macros);
                resDirs.add(out);
            }
            Path rtxt = aars.get(n).resolve("R.txt");
            // A library with a non-empty R.txt has its manifest package added, so aapt also writes
            // an R class in that package. Each package is listed once.
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                String manifest = Files.readString(aars.get(n).resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find() && !extraPackages.contains(m.group(1))) extraPackages.add(m.group(1));
            }
        }

        // Assets: the app's first, then each AAR's; the first copy of a path wins.
        Path assets = android.resolve("assets");
        Files.createDirectories(assets);
        copyAssets(base.resolve("src/main/assets"), assets);
        // copyAssets skips paths that already exist, so the app's assets and then earlier
        // libraries win.
        for (String n : names) copyAssets(aars.get(n).resolve("assets"), assets);

        List<Path> allRes = new ArrayList<>();
        // The app's own res folder is given to aapt before the library folders.
        if (Files.isDirectory(base.resolve("src/main/res"))) allRes.add(base.resolve("src/main/res"));
        allRes.addAll(resDirs);
        // ext is null when every framework name the resources use is already in framework-res.apk.
        Path ext = frameworkExt(allRes, frameworkRes, androidAll);

        // -m writes R.java into package folders under the -J folder, and --auto-add-overlay
        // accepts resources that are defined only in a later -S folder.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes.toString()));
        if (ext != null) cmd.addAll(List.of("-I", ext.toString()));
        for (Path r : allRes) cmd.addAll(List.of("-S", r.toString()));
        cmd.addAll(List.of("-A", assets.toString(), "-J", target.resolve("generated-sources/r").toString(),
                "-F", android.resolve("resources.ap_").toString()));
        // aapt takes the extra packages joined by colons.
        if (!extraPackages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        run(cmd);
        // The count adds 1 for the app's own package.
        System.out.println("AarPrep: " + aars.size() + " AARs, " + resDirs.size() + " resource folders, R for "
                + (extraPackages.size() + 1) + " packages");
    }

    /**
     * Walks the whole tree, including directories, and takes the latest time. A missing path gives
     * 0.
     */
    static long newest(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            return s.mapToLong(f -> f.toFile().lastModified()).max().orElse(0);
        }
    }

    /**
     * Sorted, so the unpack order is the same on every run. A missing folder gives an empty list.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.sorted().collect(Collectors.toList());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order puts children before their parents ("a/b" sorts after "a"), so each
            // directory is empty by the time it is deleted.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    static void unzip(Path zip, Path dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = dir.resolve(e.getName()).normalize();
                // Entries whose normalized path leaves dir, such as "../x", are skipped.
                if (!out.startsWith(dir)) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copying from the ZipInputStream reads only the current entry's bytes.
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void extractClasses(Path aarDir, Path classes) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(aarDir.resolve("classes.jar"))) jars.add(aarDir.resolve("classes.jar"));
        // Jars under libs/ are unpacked as well, after classes.jar. A class name found in several
        // jars keeps the last copy written.
        for (Path j : list(aarDir.resolve("libs"))) if (j.toString().endsWith(".jar")) jars.add(j);
        for (Path jar : jars) {
            try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    // Only class files are copied; META-INF entries and other entries are skipped.
                    if (e.isDirectory() || !e.getName().endsWith(".class") || e.getName().startsWith("META-INF")) continue;
                    Path out = classes.resolve(e.getName());
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Matches only macro bodies without a '<' character; group 1 is the name and group 2 is the
     * value.
     */
    static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>([^<]*)</macro>");

    static void collectMacros(Path res, Map<String, String> macros) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                Matcher m = MACRO.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
    }

    /** Copies a library's res/ and rewrites what only aapt2 accepts. */
    static void copyRewritten(Path res, Path out, Map<String, String> macros) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path dest = out.resolve(res.relativize(f).toString());
                Files.createDirectories(dest.getParent());
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, dest, StandardCopyOption.REPLACE_EXISTING);
                    continue;
                }
                String text = Files.readString(f);
                // Any folder whose name starts with values, such as values-v21, takes the values
                // rewrites.
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // Example: <id name="x"/> becomes <item type="id" name="x"/>. The next line
                    // does the same for an empty <id></id> pair.
                    text = text.replaceAll("<id\\s+name=(\"[^\"]+\")\\s*/>", "<item type=\"id\" name=$1/>");
                    text = text.replaceAll("<id\\s+name=(\"[^\"]+\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
                    // Macro definitions are removed here; their values were already collected into
                    // macros.
                    text = MACRO.matcher(text).replaceAll("");
                    // Example: <dimen name="a">50%</dimen> becomes <item name="a"
                    // type="dimen">50%</item>. Only dimens whose value ends in % are changed.
                    text = text.replaceAll("<dimen\\s+name=(\"[^\"]+\")\\s*>([^<]*%)</dimen>", "<item name=$1 type=\"dimen\">$2</item>");
                    // On <attr> tags that name an android: attribute, the format attribute is
                    // removed.
                    Matcher m = Pattern.compile("<attr\\s[^>]*name=\"android:[^\"]+\"[^>]*>").matcher(text);
                    StringBuffer sb = new StringBuffer();
                    while (m.find()) {
                        // quoteReplacement keeps any $ or \ in the tag text literal in the
                        // replacement.
                        m.appendReplacement(sb, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
                    }
                    m.appendTail(sb);
                    text = sb.toString();
                } else {
                    // Outside values folders, "@id/x" becomes "@+id/x", so an id that is only
                    // referenced is still created.
                    text = text.replace("\"@id/", "\"@+id/");
                }
                // Runs on every XML file, values ones included. Each @macro/name is replaced by
                // its collected value.
                Matcher m = Pattern.compile("@macro/([A-Za-z0-9_.]+)").matcher(text);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    String v = macros.get(m.group(1));
                    // A macro that no library defines stops the build and names the file.
                    if (v == null) throw new IllegalStateException("unknown macro " + m.group(1) + " in " + f);
                    m.appendReplacement(sb, Matcher.quoteReplacement(v));
                }
                m.appendTail(sb);
                Files.writeString(dest, sb.toString());
            }
        }
    }

    static void copyAssets(Path from, Path to) throws IOException {
        if (!Files.isDirectory(from)) return;
        try (Stream<Path> s = Files.walk(from)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path dest = to.resolve(from.relativize(f).toString());
                if (Files.exists(dest)) continue;
                Files.createDirectories(dest.getParent());
                Files.copy(f, dest);
            }
        }
    }

    /**
     * Framework resources newer than the API 29 framework-res.apk (android:lStar, @android:color/system_*)
     * are declared in a small extra package with the ids that android-all gives them.
     */
    static Path frameworkExt(List<Path> resDirs, Path frameworkRes, Path androidAll) throws Exception {
        Set<String> known = new HashSet<>();
        // Each "android:type/name:" in the aapt dump output marks a resource that
        // framework-res.apk already has. Example: "android:attr/textColor:" adds attr/textColor.
        Matcher dm = Pattern.compile("android:(\\w+)/(\\S+?):").matcher(capture(List.of("aapt", "dump", "resources", frameworkRes.toString())));
        while (dm.find()) known.add(dm.group(1) + "/" + dm.group(2));
        Set<String> wanted = new TreeSet<>();
        // Example: "@android:color/x" gives color/x, and "?android:lStar" has no type, so it gives
        // attr/lStar.
        Pattern ref = Pattern.compile("[@?]android:(?:(\\w+)/)?([A-Za-z0-9_.]+)");
        // Catches attribute names in both forms: name="android:x", as in style items, and an
        // android:x= attribute on a tag.
        Pattern attr = Pattern.compile("(?:name=\"android:([A-Za-z0-9_]+)\")|(?:\\sandroid:([A-Za-z0-9_]+)\\s*=)");
        for (Path dir : resDirs) {
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    String text = Files.readString(f);
                    Matcher m = ref.matcher(text);
                    while (m.find()) wanted.add((m.group(1) == null ? "attr" : m.group(1)) + "/" + m.group(2));
                    m = attr.matcher(text);
                    while (m.find()) wanted.add("attr/" + (m.group(1) != null ? m.group(1) : m.group(2)));
                }
            }
        }
        wanted.removeAll(known);
        if (wanted.isEmpty()) return null;
        StringBuilder defs = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The parent loader is null, so only android-all's classes are searched, not this tool's
        // class path.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String w : wanted) {
                String type = w.substring(0, w.indexOf('/'));
                String name = w.substring(w.indexOf('/') + 1);
                int id;
                try {
                    // R field names use '_' where resource names use '.', so Theme.Material is
                    // looked up as Theme_Material. A name android-all lacks is skipped.
                    id = loader.loadClass("android.R$" + type).getField(name.replace('.', '_')).getInt(null);
                } catch (ReflectiveOperationException e) {
                    continue;
                }
                switch (type) {
                    // These definitions are placeholders; only the names and the ids below matter.
                    case "attr": defs.append("  <attr name=\"").append(name).append("\" format=\"float\"/>\n"); break;
                    case "color": defs.append("  <color name=\"").append(name).append("\">#ff000000</color>\n"); break;
                    case "dimen": defs.append("  <dimen name=\"").append(name).append("\">0dp</dimen>\n"); break;
                    case "style": defs.append("  <style name=\"").append(name).append("\"/>\n"); break;
                    default: defs.append("  <item type=\"").append(type).append("\" name=\"").append(name).append("\"/>\n");
                }
                // The public entry fixes each resource to the id android-all's R class gives it,
                // written in hex.
                defs.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                        .append("\" id=\"0x").append(Integer.toHexString(id)).append("\"/>\n");
            }
        }
        defs.append("</resources>\n");
        Path dir = android.resolve("framework-ext");
        Files.createDirectories(dir.resolve("res/values"));
        Files.writeString(dir.resolve("res/values/public.xml"), defs);
        // Package "android" puts these resources in the same android: namespace as
        // framework-res.apk.
        Files.writeString(dir.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
        Path apk = android.resolve("framework-ext.apk");
        // The resulting apk is passed to the main aapt call as a second -I.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()));
        return apk;
    }

    static String capture(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // All output is read before waitFor, so the process cannot stall on a full pipe. The exit
        // code is not checked here.
        p.waitFor();
        return out;
    }

    static void run(List<String> cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int rc = p.waitFor();
        // Output is merged with stderr. Known noise lines are dropped, and a non-zero exit code
        // then fails the build with the full command.
        for (String line : out.split("\n")) {
            // Harmless noise caused by the extra framework package.
            if (line.isBlank() || line.contains("ResTable_typeSpec entry count inconsistent")
                    || line.contains("Package not found for resource #01") || line.startsWith("ResourceType W") || line.contains("warning: string")) continue;
            System.out.println(line);
        }
        if (rc != 0) throw new IllegalStateException("failed (" + rc + "): " + String.join(" ", cmd));
    }
}
