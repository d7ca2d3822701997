/*
 * Holds input data as static lists shared by the whole process, one list per field.
 * DeviceTypeAssigner uses the position of an input's name in names as its index for
 * InputRepository rows. Each list is wrapped by Collections.synchronizedList, so a single call is
 * atomic. A sequence of calls, such as indexOf followed by get, or iterating a list, needs
 * synchronizing on that list so other threads cannot change it in between.
 */
package com.ixveren.myav.inputs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class InputStore{

	/**
	 * Input names, searched with indexOf to find an input's index.
	 */
	public static List<String> names = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> defaultLabels = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> types = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> userLabels = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> assignedTo = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> macros = Collections.synchronizedList(new ArrayList<String>());
	public static List<String> colours = Collections.synchronizedList(new ArrayList<String>());
	public static List<Integer> slots = Collections.synchronizedList(new ArrayList<Integer>());
	public static List<Integer> positions = Collections.synchronizedList(new ArrayList<Integer>());
	public static List<Integer> productNums = Collections.synchronizedList(new ArrayList<Integer>());
	public static List<Integer> layoutIds= Collections.synchronizedList(new ArrayList<Integer>());
	public static List<Integer> commandIndexes= Collections.synchronizedList(new ArrayList<Integer>());
	public static List<String> modelNames= Collections.synchronizedList(new ArrayList<String>());
	public static List<String> aliases= Collections.synchronizedList(new ArrayList<String>());
	public static List<String> subtypes= Collections.synchronizedList(new ArrayList<String>());    
	public static List<String> tags= Collections.synchronizedList(new ArrayList<String>());



}
