/*
 * Empty class that declares no fields, constructors beyond default, or methods.
 */
package com.solbetor.appdata.utils;

public class AppDataCleanUtils {
}
