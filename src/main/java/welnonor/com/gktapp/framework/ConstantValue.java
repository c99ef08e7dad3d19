/*
 * Shared constants: a numeric code and a fully qualified fragment class name.
 */
package welnonor.com.gktapp.framework;

public interface ConstantValue {
    int MOBILEDATAPROVIDER = 0;
    String testfrag = "welnonor.com.gktapp.framework.fragment.TestFrag";

}
