/*
 * Collects the PatchResults of one apply or rollback session in insertion order and answers
 * queries over them. The analysis and rollback flags are fixed at construction and only shape the
 * summary heading and isRollback. The nAnalysis flag and the SDK analysis report are set
 * afterwards by whoever ran a combined analysis, and until then they stay false and null.
 */
package oracle.opatchauto.core.binary;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.opatchsdk.IAnalysisReport;

public class SessionResults
{
    private final boolean analysis;

    private final boolean rollback;

    private boolean nAnalysis;

    private IAnalysisReport report;

    private final ArrayList<PatchResult> results = new ArrayList<PatchResult>();

    public SessionResults(boolean analysis, boolean rollback)
    {
        this.analysis = analysis;
        this.rollback = rollback;
    }

    public void addPatchResult(PatchResult result)
    {
        results.add(result);
    }

    public void addPatchResults(List<PatchResult> patchResults)
    {
        results.addAll(patchResults);
    }

    public ArrayList<PatchResult> getAllResults()
    {
        // The live list, not a copy.
        return results;
    }

    public ArrayList<PatchResult> getSuccessfulPatches()
    {
        return getPatches(PatchResult.Result.SUCCESS);
    }

    public ArrayList<PatchResult> getFailedPatches()
    {
        return getPatches(PatchResult.Result.FAILURE);
    }

    public ArrayList<PatchResult> getSkippedPatches()
    {
        return getPatches(PatchResult.Result.SKIP);
    }

    /**
     * Linear filter that keeps insertion order; a result demoted with setResultAsSkip after being
     * added shows up among the skipped results on the next call.
     */
    private ArrayList<PatchResult> getPatches(PatchResult.Result result)
    {
        ArrayList<PatchResult> patches = new ArrayList<PatchResult>();
        for (PatchResult patchResult : results)
        {
            if (patchResult.getResult() == result)
                patches.add(patchResult);
        }
        return patches;
    }

    public boolean isRollback()
    {
        return rollback;
    }

    /**
     * True when one combined analysis produced these results.
     */
    public void setNAnalysis(boolean nAnalysis)
    {
        this.nAnalysis = nAnalysis;
    }

    public boolean isNAnalysis()
    {
        return nAnalysis;
    }

    public void setIAnalysisReport(IAnalysisReport report)
    {
        this.report = report;
    }

    public IAnalysisReport getIAnalysisReport()
    {
        return report;
    }

    /**
     * A line a patch: its location or ID, result, reason and log file.
     */
    public String collectSessionSummary()
    {
        // Example: analysis true and rollback false give the heading Analysis summary of this
        // apply session:, followed by one toString line per result; with no results only the
        // heading is returned.
        StringBuffer summary = new StringBuffer((analysis ? "Analysis" : "Patching")
                + " summary of this " + (rollback ? "rollback" : "apply") + " session:\n");
        for (PatchResult result : results)
            summary.append(result).append("\n");
        return summary.toString();
    }
}
