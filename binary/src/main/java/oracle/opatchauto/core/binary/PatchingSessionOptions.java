/*
 * Immutable set of choices a patching session runs with: the target home and type, whether to only
 * analyze, the inventory pointer location, and whether a failed prereq or a failed patch stops the
 * session.
 */
package oracle.opatchauto.core.binary;

public class PatchingSessionOptions
{
    private final SessionTarget target;

    private final boolean analyze;

    private final String invPtrLocn;

    private final boolean stopOnPrereqFailure;

    private final boolean stopOnPatchFailure;

    public PatchingSessionOptions(SessionTarget target, boolean analyze, String invPtrLocn,
            boolean stopOnPrereqFailure, boolean stopOnPatchFailure)
    {
        this.target = target;
        this.analyze = analyze;
        this.invPtrLocn = invPtrLocn;
        this.stopOnPrereqFailure = stopOnPrereqFailure;
        this.stopOnPatchFailure = stopOnPatchFailure;
    }

    public SessionTarget getTarget()
    {
        return target;
    }

    /**
     * When true, apply only analyzes, and the tests check that the home stays unchanged.
     */
    public boolean getAnalyze()
    {
        return analyze;
    }

    public String getInvPtrLocn()
    {
        return invPtrLocn;
    }

    public boolean getStopOnPrereqFailure()
    {
        return stopOnPrereqFailure;
    }

    public boolean getStopOnPatchFailure()
    {
        return stopOnPatchFailure;
    }

    public String getOptionDetails()
    {
        // Target must be non-null; null fields print as null, one option per line.
        return "Home: " + target.ORACLE_HOME + "\nTarget type: " + target.getTargetType()
                + "\nAnalyze: " + analyze + "\nInventory pointer: " + invPtrLocn
                + "\nStop on prereq failure: " + stopOnPrereqFailure
                + "\nStop on patch failure: " + stopOnPatchFailure;
    }
}
