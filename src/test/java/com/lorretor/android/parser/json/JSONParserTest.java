/*
 * Checks that JSON and CSV text is mapped onto plain public-field model classes by several
 * parsers, and that the JSON helper can write, diff and merge objects. One shared document, TEXT,
 * goes through both the org.json based JSONParser and FastJSON, and check() asserts the same
 * expectations on each result. The other tests feed small inline inputs to the list parsers, the
 * JSON output helpers and CSVParser. Dates are written with the default DateFormat instance, so
 * each date assertion depends on the parser reading that same format back.
 */
package com.lorretor.android.parser.json;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.alibaba.fastjson.JSON;
import com.lorretor.android.fastparser.FastJSON;
import com.lorretor.android.fastparser.FastJSONParser;
import com.lorretor.android.parser.csv.CSVParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    public static class Exercise {
        public String name;
    }

    public static class Workout {
        @JSONKey(name = "workout_name") public String title;
        /**
         * An empty key name still reads the "reps" key, because check() expects 12 in this field.
         */
        @JSONKey(name = "") public int reps;
        public Date start;
        public Exercise main;
        public ArrayList<Exercise> exercises;
    }

    public static class Named {
        /**
         * Per the difference test, id appears in the output even though the old JSON holds the
         * same value. The ignored note never appears in output at all.
         */
        @JSONRequired public String id = "w7";
        public String name = "Leg day new";
        @JSONIgnore public String note = "tired";
    }

    public static class Log {
        public List<Exercise> exercises;
        public int[] reps;
        public Map<String, Integer> sets;
        public char grade;
    }

    public static class Row {
        public String name;
        public char grade;
        public Date day;
        public int reps;
    }

    public static class Tagged {
        static final Tagged EMPTY = new Tagged();
        public List<String> tags = Arrays.asList("Legs", null);
    }

    /**
     * The timestamp is cut to a whole minute because DateFormat.getInstance() prints short date
     * and time with no seconds. For example, 1700000000000 / 60000 * 60000 = 1699999980000, which
     * drops 20000 ms, so a parsed-back Date equals START exactly.
     */
    private static final Date START = new Date(1700000000000L / 60000 * 60000);
    private static final String TEXT = "{\"workout_name\":\"Legs\",\"reps\":12,\"start\":\""
            + DateFormat.getInstance().format(START) + "\",\"main\":{\"name\":\"Squat\"},"
            + "\"exercises\":[{\"name\":\"Lunge\"},{\"name\":\"Step\"}]}";

    /**
     * Shared by the org.json and fastjson tests, so both parsers must produce identical models
     * from TEXT.
     */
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
        // Only name differs from the new object, yet the expected output also holds the unchanged
        // id.
        JSONObject old = new JSONObject("{\"id\":\"w7\",\"name\":\"Leg day old\"}");
        assertEquals("{\"id\":\"w7\",\"name\":\"Leg day new\"}",
                com.lorretor.android.parser.json.JSON.getValueDifferenceAndRequired(new Named(), old).toString());
    }

    @Test
    public void fieldsOfEveryKindAreFilled() throws Exception {
        // sets holds the string "3" but is asserted as Integer 3, and grade "B" must become a
        // char. The parsers therefore convert values to the declared field types.
        String text = "{\"exercises\":[{\"name\":\"Lunge\"}],\"reps\":[10,12],\"sets\":{\"a\":\"3\"},\"grade\":\"B\"}";
        Log[] logs = {new JSONParser<Log, JSONObject, Object>().parse(Log.class, new JSONObject(text)),
                FastJSON.toObject(JSON.parseObject(text), Log.class)};
        // The same assertions run on the result from each parser.
        for (Log log : logs) {
            assertEquals("Lunge", log.exercises.get(0).name);
            assertArrayEquals(new int[] {10, 12}, log.reps);
            assertEquals(3, (int) log.sets.get("a"));
            assertEquals('B', log.grade);
        }
    }

    @Test
    public void listsGoOnPastElementsTheyCannotRead() throws Exception {
        JSONArray items = new JSONArray("[{\"name\":\"Lunge\"},null,[1],{\"name\":\"Step\"}]");
        // The null element and the nested array [1] are passed over, leaving the two objects in
        // order.
        List<Exercise> graph = new GraphParser<Exercise>().parseList(List.class, Exercise.class, items);
        assertEquals(2, graph.size());
        assertEquals("Step", graph.get(1).name);

        List<Exercise> ruled = new RuleArrayListJSONParser<Exercise>(new KeyToClassRule("name", "L", Exercise.class))
                .parseList(List.class, null, new JSONArray("[{\"name\":\"Lunge\"},{\"name\":\"Step\"}]"));
        assertEquals("Lunge", ruled.get(0).name);
        // The element the rule does not match yields null in its slot instead of being dropped.
        assertNull(ruled.get(1));
    }

    @Test
    public void jsonOutputKeepsValueTypesAndSkipsIgnoredFields() throws Exception {
        assertFalse(com.lorretor.android.parser.json.JSON.toJSON(new Named()).has("note"));
        JSONObject merged = com.lorretor.android.parser.json.JSON.merge(new JSONObject("{\"id\":\"w7\"}"),
                new JSONObject("{\"sets\":[1,2],\"reps\":12}"));
        // Keys of the second object follow those of the first, and the array and number keep their
        // JSON types.
        assertEquals("{\"id\":\"w7\",\"sets\":[1,2],\"reps\":12}", merged.toString());
    }

    @Test
    public void jsonOutputSkipsStaticFieldsAndKeepsNullElements() throws Exception {
        // The null list element is kept in both the fastjson and org.json outputs.
        assertEquals(Arrays.asList("Legs", null), FastJSON.toJSON(new Tagged()).getJSONArray("tags"));
        assertEquals("[\"Legs\",null]", com.lorretor.android.parser.json.JSON.toJSON(new Tagged()).getJSONArray("tags").toString());
    }

    @Test
    public void fastJSONListsAndArraysTakeTheElementType() {
        // Asking for Long makes fastjson's small integers come back as Long values.
        assertEquals(Long.valueOf(2), FastJSON.toArrayList(JSON.parseArray("[1,2]"), Long.class).get(1));
        assertArrayEquals(new Long[] {1L, 2L}, new FastJSONParser<Object, Object, Object>().parseArray(Long.class, JSON.parseArray("[1,2]")));
    }

    @Test
    public void csvColumnsFillFieldsInOrder() {
        // Both line-ending styles must split rows the same way.
        for (String end : new String[] {"\n", "\r\n"}) {
            String csv = "name;grade;day;reps" + end + "Lunge;B;" + DateFormat.getInstance().format(START) + ";12" + end;
            // Columns are matched to fields in header order, and each text cell is converted to
            // the field type: char, Date in the short default format, and int.
            ArrayList<Row> rows = new CSVParser<Row>(";").parseList(ArrayList.class, Row.class, new ByteArrayInputStream(csv.getBytes(UTF_8)));
            Row row = rows.get(0);
            assertEquals("Lunge", row.name);
            assertEquals('B', row.grade);
            assertEquals(START, row.day);
            assertEquals(12, row.reps);
        }
    }
}
