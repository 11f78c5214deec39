package it.callefen.etheria.magic.magemicon.data;

import it.callefen.etheria.magic.magemicon.Page;

import lombok.Builder;
import lombok.Getter;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

/**
 * Definition of one book page. The index orders pages inside a chapter; -1 means unordered (such
 * pages come after the ordered ones).
 */
@Getter
@Builder
public class PageData {
    private String id;
    @Builder.Default private int index = -1;
    @Builder.Default private Page.Type type = Page.Type.TITLE;
    private String text;
    private EntityType<?> entity;
    private Item item;

    public static PageDataBuilder builder(String id) {
        return new PageDataBuilder().id(id);
    }

    public static PageDataBuilder builder(String id, int index) {
        return new PageDataBuilder().id(id).index(index);
    }
}
