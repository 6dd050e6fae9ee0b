/*
 * Empty interface that declares no methods, so implementing it only marks a type.
 */
package com.Dralelia;

public interface Marker {
}
