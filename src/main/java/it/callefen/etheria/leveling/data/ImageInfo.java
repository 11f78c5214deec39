package it.callefen.etheria.leveling.data;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An image reference: an item id (ITEM) or a texture path (TEXTURE).
 */
@Data
@AllArgsConstructor
public class ImageInfo {
    private String id;
    private ImageType type;
}
