/*
 * Stand-in for the game's key de-obfuscator (com.android.vending.util), which no package serves.
 * The shipped key is hidden, and no decoder is written here: the text is given back as it is.
 */
package com.android.vending.util;

public class PublicKeyObfuscator
{
    public static String deObfuscate(String text)
    {
        return text;
    }
}
