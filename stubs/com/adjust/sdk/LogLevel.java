/*
 * Stand-in for Adjust's log levels (com.adjust.sdk), which no registry serves; INFO is the default.
 */
package com.adjust.sdk;

public enum LogLevel
{
    /**
     * Adjust's LogLevel also has DEBUG, WARN, ERROR, ASSERT and SUPPRESS.
     */
    VERBOSE, INFO
}
