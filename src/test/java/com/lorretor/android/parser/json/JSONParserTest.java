package com.lorretor.android.parser.json;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.lorretor.android.fastparser.FastJSON;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    public static class Exercise {
        public String name;
    }

    public static class Workout {
        @JSONKey(name = "workout_name") public String title;
        @JSONKey(name = "") public int reps;
        public Date start;
        public Exercise main;
        public ArrayList<Exercise> exercises;
    }

    public static class Named {
        @JSONRequired public String id = "w7";
        public String name = "Leg day new";
    }

    private static final Date START = new Date(1700000000000L / 60000 * 60000);
    private static final String TEXT = "{\"workout_name\":\"Legs\",\"reps\":12,\"start\":\""
            + DateFormat.getInstance().format(START) + "\",\"main\":{\"name\":\"Squat\"},"
            + "\"exercises\":[{\"name\":\"Lunge\"},{\"name\":\"Step\"}]}";

    private static void check(Workout workout) {
        assertEquals("Legs", workout.title);
        assertEquals(12, workout.reps);
        assertEquals(START, workout.start);
        assertEquals("Squat", workout.main.name);
        assertEquals(2, workout.exercises.size());
        assertEquals("Step", workout.exercises.get(1).name);
    }

    @Test
    public void modelIsParsedFromJSON() throws Exception {
        check(new JSONParser<Workout, JSONObject, Object>().parse(Workout.class, new JSONObject(TEXT)));
    }

    @Test
    public void modelIsParsedFromFastJSON() {
        check(FastJSON.toObject(JSON.parseObject(TEXT), Workout.class));
    }

    @Test
    public void differenceFromOldValuesHoldsTheObjectsNewOnes() throws Exception {
        JSONObject old = new JSONObject("{\"id\":\"w7\",\"name\":\"Leg day old\"}");
        assertEquals("{\"id\":\"w7\",\"name\":\"Leg day new\"}",
                com.lorretor.android.parser.json.JSON.getValueDifferenceAndRequired(new Named(), old).toString());
    }
}
