/*
 * Stand-in: the older Mortar API's Blueprint, which no served Mortar version has. Written from its
 * callers: a screen names its Mortar scope and gives the Dagger module that the scope's object
 * graph adds.
 */
package mortar;

public interface Blueprint {
    String getMortarScopeName();

    Object getDaggerModule();
}
