// Stands in for the protobuf encoder that the datatransport library generates for its metrics
// messages (its generated encoder knows only its own classes): it encodes the app.messages classes with firebase-encoders-proto, each
// getter under the tag its @Protobuf annotation gives.
package com.google.android.datatransport.runtime;

import app.messages.Batch;
import app.messages.DropRecord;
import app.messages.Entry;
import app.messages.Interval;
import app.messages.Source;
import app.messages.Window;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.proto.AtProtobuf;
import com.google.firebase.encoders.proto.ProtobufEncoder;

public final class ProtoEncoderDoNotUse {
    private static final FieldDescriptor TAG_1 = field("1", 1);
    private static final FieldDescriptor TAG_2 = field("2", 2);
    private static final FieldDescriptor TAG_3 = field("3", 3);
    private static final FieldDescriptor TAG_4 = field("4", 4);

    private static final ProtobufEncoder ENCODER = ProtobufEncoder.builder()
            .registerEncoder(Batch.class, (ObjectEncoder<Batch>) (batch, context) -> context
                    .add(TAG_1, batch.getWindow())
                    .add(TAG_2, batch.getEntries())
                    .add(TAG_3, batch.getSource())
                    .add(TAG_4, batch.getName()))
            .registerEncoder(Window.class, (ObjectEncoder<Window>) (window, context) -> context
                    .add(TAG_1, window.getStart())
                    .add(TAG_2, window.getEnd()))
            .registerEncoder(Entry.class, (ObjectEncoder<Entry>) (entry, context) -> context
                    .add(TAG_1, entry.getLabel())
                    .add(TAG_2, entry.getItems()))
            .registerEncoder(DropRecord.class, (ObjectEncoder<DropRecord>) (record, context) -> context
                    .add(TAG_1, record.getTimestamp())
                    .add(TAG_3, record.getReason()))
            .registerEncoder(Source.class, (ObjectEncoder<Source>) (source, context) -> context
                    .add(TAG_1, source.getOrigin()))
            .registerEncoder(Interval.class, (ObjectEncoder<Interval>) (interval, context) -> context
                    .add(TAG_1, interval.getStart())
                    .add(TAG_2, interval.getEnd()))
            .build();

    private ProtoEncoderDoNotUse() {
    }

    private static FieldDescriptor field(String name, int tag) {
        return FieldDescriptor.builder(name).withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    /** The message's protobuf bytes. */
    public static byte[] encode(Object message) {
        return ENCODER.encode(message);
    }
}
