package com.mivaria.operate.extension.ics;

/**
 * Stand-in for the customer-service extension (its job is outside this code): initialization tells
 * it the SDK is ready, and it does nothing with that here.
 */
public class CustomerProvider {

    static final CustomerProvider instance = new CustomerProvider();

    public static CustomerProvider a() {
        return instance;
    }

    public void c() {
    }
}
