/*
 * Converts LocalDateTime to and from a JSON string with the same ISO_DATE_TIME formatter in both
 * directions. Because the descriptor is a string primitive, the value is written and read as a
 * plain JSON string.
 */
package nl.valronix.gitlabrepostats.objects

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Reads ISO date-times such as GitLab's "2024-03-05T10:15:30.123Z"; the offset is dropped.
 */
object LocalDateTimeAsISOStringSerializer : KSerializer<LocalDateTime> {
    override val descriptor = PrimitiveSerialDescriptor("LocalDateTime", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: LocalDateTime) {
        // A LocalDateTime carries no zone, so the output has no offset, e.g.
        // "2024-03-05T10:15:30.123".
        encoder.encodeString(value.format(DateTimeFormatter.ISO_DATE_TIME))
    }

    override fun deserialize(decoder: Decoder): LocalDateTime {
        // Text that is not an ISO date-time makes parse throw DateTimeParseException.
        return LocalDateTime.parse(decoder.decodeString(), DateTimeFormatter.ISO_DATE_TIME)
    }
}
