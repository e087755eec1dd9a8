/*
 * One patch outcome. It names the patch by location or, when the location is empty, by ID. Result
 * and reason stay mutable, so a result can be changed after it has been added to a SessionResults.
 */
package oracle.opatchauto.core.binary;

/**
 * The result of one patch, named by its location or, with an empty location, by its ID.
 */
public class PatchResult
{
    /**
     * Package-private, so only this package can read or compare the kind of a result.
     */
    enum Result
    {
        SUCCESS, FAILURE, SKIP
    }

    private final String patchLocn;

    private final String patchID;

    private Result result;

    private String reason;

    private final String logFile;

    PatchResult(String patchLocn, String patchID, Result result, String reason, String logFile)
    {
        this.patchLocn = patchLocn;
        this.patchID = patchID;
        this.result = result;
        this.reason = reason;
        this.logFile = logFile;
    }

    public String getPatchLocn()
    {
        return patchLocn;
    }

    public String getPatchID()
    {
        return patchID;
    }

    public boolean isPatchIDbased()
    {
        // Any empty location counts as ID-based, even when the ID is empty too.
        return patchLocn.length() < 1;
    }

    Result getResult()
    {
        return result;
    }

    /**
     * Can only demote to SKIP; nothing sets a result back to SUCCESS or to FAILURE.
     */
    public void setResultAsSkip()
    {
        this.result = Result.SKIP;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }

    public String toString()
    {
        // Example: location /p/101 with SUCCESS, an empty reason and log x gives /p/101: SUCCESS,
        // , log file: x.
        return (isPatchIDbased() ? patchID : patchLocn) + ": " + result + ", " + reason
                + ", log file: " + logFile;
    }
}
