/*
 * Declares an empty public final class with no members in com.dralelia.
 */
package com.dralelia;

public final class DraleLiaApplication_ComponentTreeDeps {
}
