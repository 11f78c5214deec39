/*
 * Lombok-generated data holder pairing a time and a vector with an easing name and interpolation
 * mode.
 */
package it.callefen.etheria.bbanimations.animations.components;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.joml.Vector3f;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class Keyframe {
    private float time;
    private Vector3f vector;
    private String easing;
    private InterpolationType interpolation;

}
