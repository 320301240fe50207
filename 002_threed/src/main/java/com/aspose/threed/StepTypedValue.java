/*
 * Pairs a STEP type name with its argument values. toString renders them as name(arg1,arg2); for
 * example, name A with args 1.0 and x gives A(1.0,x).
 */
package com.aspose.threed;

final class StepTypedValue
{
    public String name;

    public Object[] args;

    public StepTypedValue(String name, Object... args)
    {
        this.name = name;
        this.args = args;
    }

    @Override
    public final String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        sb.append('(');
        for (int i = 0; i < this.args.length; ++i)
        {
            if (i > 0)
            {
                sb.append(',');
            }
            sb.append(this.args[i].toString());
        }
        sb.append(')');
        return sb.toString();
    }
}
