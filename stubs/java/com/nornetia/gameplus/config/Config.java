// Stand-in for the GamePlus SDK's config.Config (the SDK is not here): the GamePlus server's base URL
// (a host under .example that stubs/hosts maps to the stand-in server) and the 3DES key the SDK
// encrypts device data with.
package com.nornetia.gameplus.config;

public class Config {

    public static String DOMAIN = "http://gameplus.example";

    public static final String RANDOM_KEY = "gameplus3deskey2016abcde";
}
