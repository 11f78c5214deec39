/*
 * Wraps one RitualsData; if it is built with nothing set, it gets a fresh empty RitualsData, so
 * the field is never left null.
 */
package it.callefen.etheria.magic.rituals.data;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class EtheriaRitualsData {
    @Builder.Default
    private RitualsData rituals = RitualsData.builder().build();

    EtheriaRitualsData(RitualsData rituals) { this.rituals = rituals; }
}
