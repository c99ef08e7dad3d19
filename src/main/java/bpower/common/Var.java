/*
 * A mutable box that holds null until setValue is called; the caller reads the result with
 * getValue.
 */
package bpower.common;

/**
 * Holder for a value passed in and out of a call.
 */
public class Var<T>
{
    private T m_cValue;

    public T getValue()
    {
        return m_cValue;
    }

    public void setValue(T cValue)
    {
        m_cValue = cValue;
    }
}
