/*
 * Scores one exercise set from the fields it records and the user's rank. A set recording only
 * reps is scored by reps alone. Otherwise weight, distance and time parts are added, each using a
 * per-rank rate and multiplied by the rep count when that count is above 1. The sum is rounded to
 * a whole number.
 */
package com.jallafen.android.common.formstrategies;

import com.jallafen.android.common.objects.forms.UserWorkoutBlockExerciseSetForm;

public class PointCalculationStrategy {

	// Points per set.
	private static Number[] POINTS_PER_LB = {0.05F, 0.1F, 0.3F, 0.6F, 1.0F};
	/**
	 * Each table holds one rate per rank, from index 0 to index 4, and getMultiplier reads them.
	 */
	private static Number[] POINTS_PER_REP = {0.5F, 1.0F, 3.0F, 6.0F, 10.0F};
	private static Number[] POINTS_PER_FOOT_DISTANCE_ONLY= {0.01136F, 0.02272F, 0.03788F, 0.0947F, 0.18939F};
	private static Number[] POINTS_PER_SECOND = {0.0167F, 0.05F, 0.1F, 0.167F, 0.417F};
    private static Number[] POINTS_PER_FOOT= {0.0013F, 0.0026F, 0.0043F, 0.01076F, 0.0215F};


	
	public static long getTotalPointsForExerciseSetForm(UserWorkoutBlockExerciseSetForm setForm, Long warriorRank) {
		double points = 0.0;

		Boolean shouldCalculateByRepsOnly = setForm.getFields().size() == 1 && setForm.getFields().contains("reps");
        if (shouldCalculateByRepsOnly) {
            points += pointsForReps(setForm.getRepNumber(), warriorRank);
			// exercise weight sets
		} else {
            if (setForm.getFields().contains("weight")) {
                points += pointsForWeight(setForm.getWeight(), setForm.getRepNumber(), warriorRank);
            }
            // Distance alone is scored here when there is no time field or the recorded time is
            // under one second.
            if (setForm.getFields().contains("distance") && (!setForm.getFields().contains("time") || setForm.getExerciseSetTime() < 1)) {
                points += pointsForDistance(setForm.getDistance(), setForm.getRepNumber(), warriorRank);
            }

			// exercise cardio sets
			if (!setForm.getFields().contains("distance") && setForm.getFields().contains("time")) {
                // Time is truncated to whole seconds, so 90.7 becomes 90.
                points += pointsForTime(new Double(setForm.getExerciseSetTime()).intValue(), setForm.getRepNumber(), warriorRank);
			}
            if (setForm.getFields().contains("distance") && setForm.getFields().contains("time") && setForm.getExerciseSetTime() > 0.0) {
				points += pointsForTime(new Double(setForm.getExerciseSetTime()).intValue(), setForm.getDistance(), setForm.getRepNumber(), warriorRank);
            }
		}

		// Math.round rounds halves upward, so 41.5 becomes 42.
		return Math.round(points);
	}

    private static double pointsForReps(Integer reps, Long warriorRank) {
        double pointsForThisSet = 0.0;

        // For example, 25 reps at rank 1 give 25 from the rate plus a bonus of 10, since integer
        // division makes 25 / 20 equal 1, for 35 in all.
        pointsForThisSet += reps * getMultiplier(POINTS_PER_REP, warriorRank);

        // Add 10 points for every 20 reps!
        pointsForThisSet += 10 * (reps / 20);

        return pointsForThisSet;
    }

    private static double pointsForWeight(Double weight, Integer repNumber, Long warriorRank) {
        double pointsForThisSet = 0.0;

        pointsForThisSet += weight * getMultiplier(POINTS_PER_LB, warriorRank);

        // Bonus over 50 lb: 5 points, plus 3 points for every 25 lb past 50.
        if (weight > 50){
            double pointsPerTwentyFiveLb = 3.0;

            // For example, 100 lb at rank 2 gives 30 from the rate plus (50 / 25) * 3 + 5 = 11,
            // making 41; times 5 reps that is 205.
            pointsForThisSet += ((weight - 50.0)/ 25.0) * pointsPerTwentyFiveLb + 5.0;
        }

        // A rep count of 0 or 1 leaves the points unscaled.
        if (repNumber > 1) {
            pointsForThisSet *= repNumber;
        }

        return pointsForThisSet;
    }


    private static double pointsForDistance(Double distance, Integer repNumber, Long warriorRank) {
        double pointsForThisSet = 0.0;


        // For example, 5280 ft at rank 0 gives about 60 points.
        pointsForThisSet += distance * getMultiplier(POINTS_PER_FOOT_DISTANCE_ONLY, warriorRank);

        if (repNumber > 1) {
            pointsForThisSet *= repNumber;
        }

        return pointsForThisSet;
    }

    private static double pointsForTime(Integer time, Integer repNumber, Long warriorRank) {
        double pointsForThisSet = 0.0;

        pointsForThisSet += time * getMultiplier(POINTS_PER_SECOND, warriorRank);

        // Bonus: 10 points for each minute.
        double multiplier = 10.0;
        // For example, 120 s at rank 0 gives 120 * 0.0167 = 2.004, plus 2 minutes * 10 = 20, about
        // 22 in all.
        double minutes = time / 60.0;
        pointsForThisSet +=  minutes * multiplier;

        if (repNumber > 1) {
            pointsForThisSet *= repNumber;
        }

        return pointsForThisSet;
    }

    private static double pointsForTime(Integer time, Double distance, Integer repNumber, Long warriorRank) {
        double pointsForThisSet = 0.0;

        // Speed in feet per second.
        double underlyingSpeedTheWarriorIsMoving;
        // A zero time gives zero speed, and so zero points, instead of an infinite or undefined
        // speed.
        if (time > 0) {
            underlyingSpeedTheWarriorIsMoving = distance / time;
        } else {
            underlyingSpeedTheWarriorIsMoving = 0.0;
        }

        // Points grow with distance squared over time; for example, 1000 ft in 200 s is 5 ft/s,
        // and at rank 4 that gives 1000 * 5 * 0.0215 = 107.5.
        pointsForThisSet += distance * underlyingSpeedTheWarriorIsMoving * getMultiplier(POINTS_PER_FOOT, warriorRank);

        if (repNumber > 1) {
            pointsForThisSet *= repNumber;
        }

        return pointsForThisSet;
    }

    private static double getMultiplier(Number[] template, Long warriorRank) {
        // Ranks past the end of the table use its last entry.
        Long rank = warriorRank < template.length ? warriorRank : new Long(template.length - 1);
        return template[rank.intValue()].doubleValue();
    }

}
