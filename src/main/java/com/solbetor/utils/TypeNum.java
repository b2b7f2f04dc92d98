package com.solbetor.utils;

public class TypeNum {

	public static int typeNUm = 1;

}
