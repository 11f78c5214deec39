package it.callefen.etheria.magic.magemicon.data;

import lombok.Builder;
import lombok.Getter;

/**
 * The readable book: its categories. (magemicon.data.MageMiconData is the star graph.)
 */
@Getter
@Builder
public class MageMiconData {
    @Builder.Default private CategoriesData categories = CategoriesData.builder().build();
}
