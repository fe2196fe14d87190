/*
 * Checks the exact protobuf wire bytes of a small nested batch, field by field.
 */
package app.messages;

import static org.junit.Assert.assertArrayEquals;

import java.util.Collections;

import org.junit.Test;

public class BatchTest {

    @Test
    public void encodesToProtobufBytes() {
        DropRecord dropped = DropRecord.newBuilder().setTimestamp(3)
                .setReason(DropRecord.DropReason.CACHE_FULL).build();
        Batch batch = Batch.newBuilder()
                .setWindow(Window.newBuilder().setStart(1).setEnd(2).build())
                .addEntry(Entry.newBuilder().setLabel("a").setItems(Collections.singletonList(dropped)).build())
                .setName("n")
                .build();

        // Each tag byte is the field number times 8 plus the wire type. So 0x0a is field 1
        // length-delimited, 0x08 is field 1 varint, 0x18 is field 3 varint and 0x22 is field 4
        // length-delimited. CACHE_FULL is written as 2.
        assertArrayEquals(new byte[] {
                0x0a, 4, 0x08, 1, 0x10, 2,                        // 1: window {1: 1, 2: 2}
                0x12, 9, 0x0a, 1, 'a', 0x12, 4, 0x08, 3, 0x18, 2, // 2: entry {1: "a", 2: {1: 3, 3: 2}}
                0x22, 1, 'n'                                      // 4: name
        }, batch.toByteArray());
    }
}
