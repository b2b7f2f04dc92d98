/*
 * Holds one mutable static int that starts at 1 and is visible across the process.
 */
package com.solbetor.utils;

public class TypeNum {

	public static int typeNum = 1;

}
