package com.welnelor.Dao;

/**
 * Tanks are kept inside their address rows (see AddressDao); SignUpDialog only declares a field of
 * this type.
 */
public class FuelTankDao {
}
