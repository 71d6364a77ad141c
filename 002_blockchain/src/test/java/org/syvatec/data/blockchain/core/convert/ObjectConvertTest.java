/*
 * Pins down how ObjectConvert turns text into objects. Base values are parsed from strings, and
 * objects are filled field by field from JSON whose values may be quoted JSON text or nested JSON.
 * Failures are raised as BlockChainException, and the test also fixes the date format used when
 * writing JSON.
 */
package org.syvatec.data.blockchain.core.convert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.syvatec.data.blockchain.core.BlockChainException;

public class ObjectConvertTest {

    /**
     * Covers a string, an enum, a generic list, a boxed number and a self-referencing nested
     * object.
     */
    public static class Item {
        public String name;
        public TimeUnit unit;
        public List<Integer> sizes;
        public Integer count;
        public Item inner;
    }

    @Test
    public void baseObjectsAreParsedFromText() {
        assertEquals(Long.valueOf(7), ObjectConvert.toBaseObject("7", Long.class));
        // A word that is not a boolean gives FALSE rather than an error.
        assertEquals(Boolean.FALSE, ObjectConvert.toBaseObject("yes", Boolean.class));
        assertEquals("7", ObjectConvert.toBaseObject("7", String.class));
        // The primitive int target yields null, unlike the Long wrapper above; a null input for an
        // object also yields null.
        assertNull(ObjectConvert.toBaseObject("7", int.class));
        assertNull(ObjectConvert.toObject(null, Item.class));
    }

    @Test
    public void objectsAreBuiltFieldByField() {
        // sizes arrives as a quoted JSON array, count as an empty string that leaves the field
        // null, and the unknown key other is ignored.
        Item item = ObjectConvert.toObject("{\"name\":\"box\",\"unit\":\"SECONDS\",\"sizes\":\"[1,2]\",\"count\":\"\",\"other\":1}", Item.class);
        assertEquals("box", item.name);
        assertEquals(TimeUnit.SECONDS, item.unit);
        assertEquals(Arrays.asList(1, 2), item.sizes);
        assertNull(item.count);
    }

    @Test
    public void nestedJsonValuesAreRead() {
        // Unquoted arrays and objects are read too, and the nested object becomes another Item.
        Item item = ObjectConvert.toObject("{\"sizes\":[1,2],\"inner\":{\"name\":\"lid\"}}", Item.class);
        assertEquals(Arrays.asList(1, 2), item.sizes);
        assertEquals("lid", item.inner.name);
    }

    @Test
    public void jsonFailuresAndDates() {
        // Text that is not JSON and a truncated array both surface as BlockChainException, not as
        // a parser exception.
        for (Runnable call : Arrays.<Runnable>asList(() -> ObjectConvert.toObject("not json", Item.class),
                () -> ObjectConvert.jonToObject("[", Item.class))) {
            try {
                call.run();
                fail();
            } catch (BlockChainException expected) {
            }
        }
        // Dates are written as a quoted string of a four-digit year, month and day followed by
        // hours, minutes and seconds, not as a number.
        assertTrue(ObjectConvert.toJson(new Date()).matches("\"\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\""));
        // convertValue maps an already parsed map onto the target's fields.
        assertEquals("box", ObjectConvert.convertValue(Collections.singletonMap("name", "box"), Item.class).name);
    }
}
