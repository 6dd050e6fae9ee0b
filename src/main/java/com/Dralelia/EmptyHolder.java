/*
 * Declares no fields or methods, so it holds no state.
 */
package com.Dralelia;

final class EmptyHolder {
}
