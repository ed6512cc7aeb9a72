/*
 * Provides the ordering used to sort paragraph DTOs by their parsed creation time before they are
 * shown in the paragraph list.
 */
package app.material.article;

import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialParagraphModelDto;

import java.util.Comparator;

import app.util.DateTimeUtils;

import kotlin.comparisons.ComparisonsKt;

// Orders paragraphs newest first by creation time.
final class CreateTimeComparator<T> implements Comparator<MaterialParagraphModelDto> {

    @Override
    public int compare(MaterialParagraphModelDto o1, MaterialParagraphModelDto o2) {
        final long t1 = DateTimeUtils.parseMillis(o1.createTime);
        final long t2 = DateTimeUtils.parseMillis(o2.createTime);
        // The arguments are swapped, so for o1 at 100 and o2 at 200 this compares 200 with 100 and
        // returns a positive value, which puts o2 (the later one) first.
        return ComparisonsKt.compareValues(t2, t1);
    }
}
