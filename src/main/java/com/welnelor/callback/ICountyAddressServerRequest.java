package com.welnelor.callback;

/** Marks a screen that takes the replies of the county, address and vehicle requests. */
public interface ICountyAddressServerRequest {
}
