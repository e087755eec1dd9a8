/*
 * Holds two apply flags, fixed at construction; NApplyReport takes an instance alongside the
 * patches it checks.
 */
package oracle.opatch.opatchsdk;

public class OPatchNApplyOptions
{
    private final boolean firstOption;

    private final boolean secondOption;

    public OPatchNApplyOptions(boolean firstOption, boolean secondOption)
    {
        this.firstOption = firstOption;
        this.secondOption = secondOption;
    }
}
