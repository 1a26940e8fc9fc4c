/*
 * Returns the given muscle group name unchanged, with no mapping applied.
 */
package com.jallafen.android.common.formstrategies;

public class MuscleGroupStrategy {
	
	public static String getMedicalMuscleGroupName(String muscleGroupName) {
		return muscleGroupName;
	}
	
}
