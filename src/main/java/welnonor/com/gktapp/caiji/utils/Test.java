/*
 * Declares an empty public class with no members.
 */
package welnonor.com.gktapp.caiji.utils;

public class Test {
}
