/*
 * Declares an empty class with no fields or methods.
 */
package com.selsaren.primitives;

public class StereoPlane3D {
}
