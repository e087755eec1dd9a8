/*
 * Drives patch apply and rollback on one home through the OPatch SDK, with a prerequisite analysis
 * phase before any patching. Registered locations are first sorted into individual patches: system
 * patches are expanded into sub-patches and filtered by target type, while one-off and composite
 * locations pass straight through, and filtered-out sub-patches become skip results. Analysis
 * builds either one combined report for all patches or one report per patch, and each prerequisite
 * map becomes a success or failure PatchResult. Patching then walks the successful analysis
 * results, honoring the stop-on-failure options, and finally backs up bundle.xml of applied system
 * patches or deletes stored copies after a rollback with no failures. The systemPatches map and
 * registeredSystemPatchStorageLocns are filled while organizing patches and expanding rollback
 * IDs, and are read after the patching loop, so on the same object those steps must come first.
 */
package oracle.opatchauto.core.binary;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.opatch.opatchsdk.FailedPrereqException;
import oracle.opatch.opatchsdk.IAnalysisReport;
import oracle.opatch.opatchsdk.OPatchContext;
import oracle.opatch.opatchsdk.OPatchException;
import oracle.opatch.opatchsdk.OPatchNApplyOptions;
import oracle.opatch.opatchsdk.OPatchPatch;
import oracle.opatch.opatchsdk.OPatchPatchPrereq;
import oracle.opatch.opatchsdk.OPatchTarget;
import oracle.osysmodel.patchsdk.PatchFactory;

/**
 * This class performs all the patching functionality.
 */
public class OPatchAutoBinary
{

    /**
     * Source of the target, the analyze flag, the inventory pointer and both stop-on-failure
     * switches read throughout the class.
     */
    private PatchingSessionOptions sessionOptions;

    /**
     * Stays null when the session target gives a null or empty type; null means system patches are
     * not filtered and every sub-patch is used.
     */
    private String target_type;

    /**
     * Context opened on ORACLE_HOME and the inventory pointer; used to look up installed active
     * patches by ID during rollback.
     */
    private OPatchContext context;

    /**
     * Every OPatch analysis and patching call goes through this target, and getLastSessionLogFile
     * on it supplies the log file attached to results.
     */
    private OPatchTarget target;

    /**
     * True when the session should stop after analysis; patch() returns the analysis results
     * directly in that case.
     */
    private final boolean ANALYZE;
    private final String ORACLE_HOME;
    private final String INVPTRLOC;

    /**
     * Keys of the map built by getOrganizedListOfPatches: the entire list holds every individual
     * patch, the cropped list those to work on, the skipped list sub-patches excluded by target
     * type.
     */
    private final String ENTIRE_LIST_KEY = "entireListOfIndividualPatches";
    private final String CROPPED_LIST_KEY = "croppedListOfIndividualPatches";
    private final String SKIPPED_LIST_KEY = "skippedListOfIndividualPatches";
    /**
     * Maps system patch ID to its location; entries build up across every organizing call on this
     * object and drive the bundle.xml backup after apply.
     */
    private HashMap<String, String> systemPatches = new HashMap<String, String>();

    /**
     * Storage directories of system patches found while expanding rollback IDs; they are deleted
     * only when a rollback finishes with no failed results.
     */
    private ArrayList<String> registeredSystemPatchStorageLocns = new ArrayList<String>();

    /**
     * Reads all session settings and opens the OPatch context and target; an OPatchException from
     * the SDK propagates to the caller.
     */
    public OPatchAutoBinary(PatchingSessionOptions options) throws OPatchException
    {
        this.sessionOptions = options;
        String type = this.sessionOptions.getTarget().getTargetType();
        // An empty type string is treated like null, so target_type is left unset and no target
        // filtering happens.
        if (type != null && !type.equals("")) {
            this.target_type = type;
        }
        this.ANALYZE = this.sessionOptions.getAnalyze();
        this.ORACLE_HOME = this.sessionOptions.getTarget().ORACLE_HOME;
        this.INVPTRLOC = this.sessionOptions.getInvPtrLocn();
        this.context = OPatchContext.getInstance(this.ORACLE_HOME,
                this.INVPTRLOC);

        // The custom scratch directory is set on the context before the OPatchTarget is built from
        // that context.
        this.context.setCustomScratchWorkingdirectory(OPatchAutoUtil
                .getCustomLogDirForCore(this.ORACLE_HOME));
        this.target = new OPatchTarget(this.context);
        OACLogger.info("\nSession Options:\n" + options.getOptionDetails());
    }

    /**
     * Splits the registered locations into the entire, cropped and skipped lists. Example: a
     * system patch with sub-patches A, B, C where the target-type lookup returns A and C gives
     * cropped [A, C] and skipped [B], with all three in the entire list.
     */
    private HashMap<String, ArrayList<String>> getOrganizedListOfPatches(
            SessionPatches patches)
    {

        HashMap<String, ArrayList<String>> patchData = new HashMap<String, ArrayList<String>>();

        ArrayList<String> entireListOfIndividualPatches = new ArrayList<String>();
        ArrayList<String> croppedListOfIndividualPatches = new ArrayList<String>();
        ArrayList<String> skippedListOfIndividualPatches = new ArrayList<String>();

        ArrayList<String> patch_locations = patches.getAllRegisteredPatches();
        // With no locations but some rollback IDs, the method continues and returns three empty
        // lists, because the IDs are expanded later by getValidRollbackPatchIDs.
        if(patch_locations.size() < 1)
        {
            if(patches.getRegisteredRollbackPatchIDs().size() > 0)
                OACLogger.info("Only patch IDs have been registered for this session");
            else
            {
                OACLogger.severe("INVALID : No patches have been registered for this session");
                // An empty map with none of the three keys; every caller in this class performs
                // the same emptiness check first, so it does not read this map.
                return new HashMap<String, ArrayList<String>>();
            }
        }

        // Locations whose type is none of SYSTEM_PATCH, ONE_OFF or COMPOSITE are added to no list
        // and produce no result.
        for (String patch_locn : patch_locations)
        {

            SessionPatches.PatchType patch_type = SessionPatches.getPatchType(patch_locn);

            if (SessionPatches.PatchType.SYSTEM_PATCH == patch_type)
            {
                OACLogger.info("This patch is detected to be a System Patch: "
                        + patch_locn);
                ArrayList<String> allSubPatches = OPatchAutoUtil
                        .getSubPatchesInSystemPatch(patch_locn);

                // The entire list is filled before filtering so it always holds every sub-patch of
                // the system patch.
                entireListOfIndividualPatches.addAll(allSubPatches);

                ArrayList<String> chosenSubPatches;

                // The second lookup is only done when a target type is set; otherwise the full
                // sub-patch list is reused as the chosen list.
                if (this.target_type == null)
                    chosenSubPatches = allSubPatches;
                else
                    chosenSubPatches = OPatchAutoUtil
                            .getSubPatchesInSystemPatch(patch_locn,
                                    this.target_type);

                // Each sub-patch lands in exactly one of the cropped or skipped lists, decided by
                // membership in the chosen list.
                for (String sp : allSubPatches)
                {
                    if (!chosenSubPatches.contains(sp))
                        skippedListOfIndividualPatches.add(sp);
                    else
                        croppedListOfIndividualPatches.add(sp);
                }

                // Recording the system patch ID is best effort: if it cannot be read, the
                // sub-patches are still patched but this system patch's bundle.xml is not backed
                // up later.
                PatchFactory pf = new PatchFactory();
                try
                {
                    String sysPatchID = pf.getSystemPatchID(patch_locn);
                    this.systemPatches.put(sysPatchID, patch_locn);
                } catch (Exception e)
                {
                    OACLogger.info("Unable to capture patch ID of the SytemPatch "
                            + patch_locn);
                }
            } else if ((SessionPatches.PatchType.ONE_OFF == patch_type)
                    || (SessionPatches.PatchType.COMPOSITE == patch_type))
            {
                //just add this location to the list of individual patches
                entireListOfIndividualPatches.add(patch_locn);
                croppedListOfIndividualPatches.add(patch_locn);
            }
        }

        patchData.put(this.ENTIRE_LIST_KEY, entireListOfIndividualPatches);
        patchData.put(this.CROPPED_LIST_KEY, croppedListOfIndividualPatches);
        patchData.put(this.SKIPPED_LIST_KEY, skippedListOfIndividualPatches);

        return patchData;
    }

    /**
     * Apply analysis needs at least one location, since patch IDs can only be rolled back; an
     * empty session returns an empty SessionResults instead of throwing.
     */
    public SessionResults analyzeForApply(SessionPatches patches)
            throws OPatchException
    {
        if(patches.getAllRegisteredPatches().size() < 1)
        {
            OACLogger.severe("INVALID : No patches have been registered for this session");
            return new SessionResults(this.ANALYZE, false);
        }
        return NAnalyze(patches, false);
    }

    /**
     * Rollback analysis accepts either locations or registered patch IDs; only when both are empty
     * is an empty result returned.
     */
    public SessionResults analyzeForRollback(SessionPatches patches)
            throws OPatchException
    {
        if(patches.getAllRegisteredPatches().size() < 1 && patches.getRegisteredRollbackPatchIDs().size() < 1)
        {
            OACLogger.severe("INVALID : No patches have been registered for this session");
            return new SessionResults(this.ANALYZE, true);
        }
        return NAnalyze(patches, true);
    }

    /**
     * Combined analysis: collects every patch into one list and asks OPatch for a single apply or
     * rollback report, then splits the prerequisite results back per location and per ID. The
     * result is marked as an N-analysis, so patchWithoutAnalyze can later use its stored report.
     */
    private SessionResults NAnalyze(SessionPatches patches, boolean rollback)
            throws OPatchException
    {

        SessionResults results = new SessionResults(true, rollback);
        results.setNAnalysis(true);

        HashMap<String, ArrayList<String>> organizedPatches = getOrganizedListOfPatches(patches);

        // Target-type skips are recorded first, so they appear in the results even if the later
        // analysis fails.
        for (String patch : organizedPatches.get(this.SKIPPED_LIST_KEY))
        {
            // Note: this patch is being built since "entireListOfInd..." != "croppedListOfInd"
            results.addPatchResult(buildSkippedPR(patch));
        }

        // completeList holds OPatchPatch objects for the report, while pathList keeps the
        // locations that later receive one result each; a composite location adds several patches
        // but only one path.
        ArrayList<OPatchPatch> completeList = new ArrayList<OPatchPatch>();
        ArrayList<String> pathList = new ArrayList<String>();
        // Stays false for the whole listing loop, so a listing failure is reported with an empty
        // log file.
        boolean new_opatch_session_started = false;

        OACLogger.info("Starting Patch Analysis ... ");

        // Failure to read one location is recorded for that location only; the remaining locations
        // still join the combined report.
        for (String patch_locn : organizedPatches.get(this.CROPPED_LIST_KEY))
        {
            try
            {
                boolean isComposite = OPatchAutoUtil.isComposite(patch_locn);

                // For rollback only constituents that are installed and active are kept; a
                // location with none of them is reported as skipped, not failed.
                if (rollback)
                {
                    ArrayList<OPatchPatch> opatchPatchList = getPatchListFromPatchLocnForRollback(
                            patch_locn, isComposite);
                    if (opatchPatchList.size() < 1)
                    {
                        results.addPatchResult(OPatchAutoUtil
                                .buildSkippedPR(
                                        patch_locn,
                                        "This Patch does not exist in the home, it cannot be rolled back."));
                        continue;
                    }
                    completeList.addAll(opatchPatchList);
                    pathList.add(patch_locn);
                } else
                {
                    // A composite location expands into its constituent patches; any other
                    // location becomes a single patch.
                    if (isComposite)
                    {
                        OPatchPatch[] patchArray = OPatchPatch
                                .getPatchesNoSymbolResolve(patch_locn);
                        completeList.addAll(Arrays.asList(patchArray));
                    } else
                    {
                        OPatchPatch patch = new OPatchPatch(patch_locn);
                        completeList.add(patch);
                    }
                    pathList.add(patch_locn);
                }

            } catch (Throwable t)
            {
                // Any Throwable, including errors, is caught and wrapped in an Exception so that
                // the failure becomes a result instead of ending the session.
                OACLogger.console("Patch " + patch_locn
                        + "Analysis FAILED.");
                OACLogger.printStackTrace(t);
                String logFile = "";
                if (new_opatch_session_started)
                    logFile = target.getLastSessionLogFile();
                results.addPatchResult(OPatchAutoUtil.buildFailedPR(patch_locn,
                        "Failed during listing in Analysis: ", new Exception(
                                t), logFile));
            }
        }

        // Patch-ID based rollbacks are kept apart from location-based ones so each ID gets its own
        // result.
        ArrayList<OPatchPatch> rollbackList = new ArrayList<OPatchPatch>();
        ArrayList<String> rollbackIDList = new ArrayList<String>();

        // System patch IDs are first expanded into their sub-patch IDs; IDs not installed as
        // active patches are skipped with a reason.
        if(rollback)
        {
            for(String id : getValidRollbackPatchIDs(patches))
            {
                OPatchPatch patch = context.getInstalledActivePatch(id);
                if (null == patch)
                {
                    results.addPatchResult(OPatchAutoUtil.buildSkippedPRwithID(id,
                            "This Patch does not exist in the home, it cannot be rolled back."));
                    continue;
                }
                rollbackList.add(patch);
                rollbackIDList.add(id);
            }
        }

        try
        {
            // Both lists are printed only when non-empty; an empty list contributes an empty
            // string.
            OACLogger.console("Analysing this list of patches : \n"
                    + ((pathList.size() > 0) ? pathList : "")
                    + ((rollbackIDList.size() > 0) ? rollbackIDList : "")
                    + " ...");
            HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults;
            // Set before the OPatch call so the failure handler below attaches the last session
            // log once OPatch has been invoked.
            new_opatch_session_started = true;

            IAnalysisReport report;

            if(rollback)
            {
                // Location-based and ID-based patches go into one rollback report so OPatch sees
                // the whole set at once.
                ArrayList<OPatchPatch> rollbackOPList = new ArrayList<OPatchPatch>();
                rollbackOPList.addAll(completeList);
                rollbackOPList.addAll(rollbackList);
                report = target.NRollbackReport(rollbackOPList.toArray(new OPatchPatch[rollbackOPList.size()]));
            }
            else
            {
                // Apply report is built with both NApply options set to false.
                OPatchNApplyOptions options = new OPatchNApplyOptions(false,false);
                report = target.NApplyReport(completeList.toArray(new OPatchPatch[completeList.size()]), options);
            }
            OACLogger.console("Analysis completed.");
            prereqResults = report.getPrereqResults();

            // The same prerequisite map from the single report is evaluated for every location and
            // every ID, so one failing prerequisite marks all of them failed.
            for(String patch_locn : pathList)
            {
                results.addPatchResult(analyzePrereqResult(patch_locn, "", prereqResults, target.getLastSessionLogFile()));
            }
            for(String patch_id : rollbackIDList)
            {
                results.addPatchResult(analyzePrereqResult("", patch_id, prereqResults, target.getLastSessionLogFile()));
            }
            // The report is kept on the results; patchWithoutAnalyze reads it to get OPatch's
            // ordered patch list.
            results.setIAnalysisReport(report);
        } catch (Throwable t)
        {
            // A failure of the combined analysis fails every entry that reached it; entries
            // already recorded as skipped or listing failures keep their results.
            OACLogger.console("Patch Analysis FAILED.");
            OACLogger.printStackTrace(t);
            String logFile = "";
            if (new_opatch_session_started)
                logFile = target.getLastSessionLogFile();
            for(String patch_locn : pathList)
            {
                results.addPatchResult(OPatchAutoUtil.buildFailedPR(patch_locn,
                        "Failed during Analysis: ", new Exception(
                                t), logFile));
            }
            for(String patch_id : rollbackIDList)
            {
                results.addPatchResult(OPatchAutoUtil.buildFailedPRwithID(patch_id,
                        "Failed during Analysis: ", new Exception(
                                t), logFile));
            }
        }

        OACLogger.info(results.collectSessionSummary());
        OACLogger.info("... Patch Analysis Completed.");
        return results;
    }

    /**
     * Per-patch analysis: unlike NAnalyze, each location and each rollback ID gets its own OPatch
     * report, so one bad patch does not fail the others. The result is not marked as an N-analysis
     * and carries no stored report.
     */
    public SessionResults analyze(SessionPatches patches, boolean rollback) throws OPatchException
    {
        // Apply needs locations; rollback needs locations or patch IDs. An empty session returns
        // empty results without throwing.
        if((!rollback && patches.getAllRegisteredPatches().size() < 1)
                || (rollback && patches.getAllRegisteredPatches().size() < 1 && patches.getRegisteredRollbackPatchIDs().size() < 1))
        {
            OACLogger.severe("INVALID : No patches have been registered for this session");
            return new SessionResults(this.ANALYZE, rollback);
        }

        SessionResults results = new SessionResults(true, rollback);

        HashMap<String, ArrayList<String>> organizedPatches = getOrganizedListOfPatches(patches);

        for (String patch : organizedPatches.get(this.SKIPPED_LIST_KEY))
        {
            // Note: this patch is being built since "entireListOfInd..." != "croppedListOfInd"
            results.addPatchResult(buildSkippedPR(patch));
        }

        boolean new_opatch_session_started = false;
        OACLogger.info("Starting Patch Analysis ... ");

        // Each cropped location runs its own analysis; failures are caught per location and the
        // loop continues.
        for (String patch_locn : organizedPatches.get(this.CROPPED_LIST_KEY))
        {
            // Reset for every location so a failure before the OPatch call reports no log file
            // instead of the previous patch's log.
            new_opatch_session_started = false;
            try
            {
                boolean isComposite = OPatchAutoUtil.isComposite(patch_locn);
                HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults;

                // Rollback analysis only considers constituents that are installed and active; a
                // location with none is skipped with a reason.
                if (rollback) {
                    ArrayList<OPatchPatch> allPatchesList = getPatchListFromPatchLocnForRollback(
                            patch_locn, isComposite);

                    if (allPatchesList.size() < 1) {
                        results.addPatchResult(OPatchAutoUtil
                                .buildSkippedPR(
                                        patch_locn,
                                        "This Patch does not exist in the home, it cannot be rolled back."));
                        continue;
                    }
                    OACLogger.console("Analysing " + patch_locn + " ...");
                    // Marked just before the OPatch report call, so from here on a failure is
                    // paired with the last session log.
                    new_opatch_session_started = true;
                    IAnalysisReport report = target
                            .NRollbackReport(allPatchesList
                                    .toArray(new OPatchPatch[allPatchesList
                                            .size()]));
                    OACLogger.console("Analysis of " + patch_locn + " completed.");
                    prereqResults = report.getPrereqResults();

                } else
                {
                    OPatchPatch[] allPatchArray;
                    // A composite location is analyzed as all its constituents together in one
                    // report; a one-off as a single-element array.
                    if (isComposite)
                    {
                        allPatchArray = OPatchPatch
                                .getPatchesNoSymbolResolve(patch_locn);
                    } else
                    {
                        OPatchPatch patch = new OPatchPatch(patch_locn);
                        allPatchArray = new OPatchPatch[] { patch };
                    }

                    OPatchNApplyOptions options = new OPatchNApplyOptions(false,
                            false);

                    OACLogger.console("Analysing " + patch_locn + " ...");
                    new_opatch_session_started = true;
                    IAnalysisReport report = target.NApplyReport(allPatchArray, options);
                    OACLogger.console("Analysis of " + patch_locn + " completed.");
                    prereqResults = report.getPrereqResults();
                }
                // Reached only when the report call returned; the prerequisite map decides success
                // or failure.
                results.addPatchResult(analyzePrereqResult(patch_locn, "", prereqResults, target.getLastSessionLogFile()));
            }

            catch (FailedPrereqException e) {
                // The message is lowercased before matching, so case differences in OPatch's text
                // do not matter.
                String msg = e.toString().toLowerCase();
                // OPatch signalling that nothing needs applying is turned into a skip, not a
                // failure; any other prerequisite exception fails the patch.
                if (msg.contains("there are no patches that can be applied now")) {
                    String logFile="";
                    if (new_opatch_session_started)
                        logFile = target.getLastSessionLogFile();
                    results.addPatchResult(OPatchAutoUtil.buildSkippedPR(patch_locn, "There are no patches that can be applied now. OPatch found that this patch is not required.", logFile));
                    OACLogger.console("Analysis of " + patch_locn + " completed.");
                } else {
                    OACLogger.console("Analysis FAILED on " + patch_locn);
                    OACLogger.printStackTrace(e);
                    String logFile = "";
                    if (new_opatch_session_started)
                        logFile = target.getLastSessionLogFile();
                    results.addPatchResult(OPatchAutoUtil.buildFailedPR(patch_locn,
                            "Failed during Analysis: ", e, logFile));
                }
            } catch (Throwable t)
            {
                // Any other Throwable is wrapped in an Exception and recorded as a failure for
                // this location only.
                OACLogger.console("Patch " + patch_locn + "Analysis FAILED.");
                OACLogger.printStackTrace(t);
                String logFile = "";
                if (new_opatch_session_started)
                    logFile = target.getLastSessionLogFile();
                results.addPatchResult(OPatchAutoUtil.buildFailedPR(patch_locn, "Failed during Analysis: ",
                        new Exception(t), logFile));
            }
        }

        // Each expanded rollback ID is analyzed alone in its own report, after all locations.
        if(rollback)
        {
            for(String id : getValidRollbackPatchIDs(patches))
            {
                OPatchPatch patch = context.getInstalledActivePatch(id);
                if (null == patch)
                {
                    results.addPatchResult(OPatchAutoUtil.buildSkippedPRwithID(id,
                            "This Patch does not exist in the home, it cannot be rolled back."));
                    continue;
                }

                // Reset per ID for the same reason as in the location loop.
                new_opatch_session_started = false;
                try
                {
                    HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults;

                    OACLogger.console("Analysing " + id + " ...");
                    new_opatch_session_started = true;
                    // The installed patch found above is wrapped in a one-element array for the
                    // rollback report.
                    OPatchPatch[] allPatchArray = new OPatchPatch[] { patch };
                    IAnalysisReport report = target.NRollbackReport(allPatchArray);
                    OACLogger.console("Analysis of " + id + " completed.");
                    prereqResults = report.getPrereqResults();

                    results.addPatchResult(analyzePrereqResult("", id, prereqResults, target.getLastSessionLogFile()));
                }

                catch (FailedPrereqException e) {
                    // Same handling as for locations, but results are keyed by patch ID instead of
                    // location.
                    String msg = e.toString().toLowerCase();
                    if (msg.contains("there are no patches that can be applied now")) {
                        String logFile="";
                        if (new_opatch_session_started)
                            logFile = target.getLastSessionLogFile();
                        results.addPatchResult(OPatchAutoUtil.buildSkippedPRwithID(id, "There are no patches that can be applied now. OPatch found that this patch is not required.", logFile));
                        OACLogger.console("Analysis of " + id + " completed.");
                    } else {
                        OACLogger.console("Analysis FAILED on " + id);
                        OACLogger.printStackTrace(e);
                        String logFile = "";
                        if (new_opatch_session_started)
                            logFile = target.getLastSessionLogFile();
                        results.addPatchResult(OPatchAutoUtil.buildFailedPRwithID(id,
                                "Failed during Analysis: ", e, logFile));
                    }
                } catch (Throwable t)
                {
                    OACLogger.console("Patch " + id + "Analysis FAILED.");
                    OACLogger.printStackTrace(t);
                    String logFile = "";
                    if (new_opatch_session_started)
                        logFile = target.getLastSessionLogFile();
                    results.addPatchResult(OPatchAutoUtil.buildFailedPRwithID(id, "Failed during Analysis: ",
                            new Exception(t), logFile));
                }
            }

        }

        OACLogger.info(results.collectSessionSummary());

        OACLogger.info("... Patch Analysis Completed.");
        return results;
    }

    /**
     * Uses no extra ignorable prerequisites beyond the two always added by the full overload.
     */
    private PatchResult analyzePrereqResult(String patch_locn, String patch_id, HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults, String log)
    {
        return analyzePrereqResult(patch_locn, patch_id, prereqResults, log, new ArrayList<OPatchPatchPrereq>());
    }

    /**
     * Exactly one of patch_locn and patch_id is expected to be non-empty; an empty location
     * selects the ID form of every result built here. A prerequisite fails the patch only when its
     * status code is 1 and it is not in the ignorable list.
     */
    private PatchResult analyzePrereqResult(String patch_locn, String patch_id, HashMap<OPatchPatchPrereq, OPatchTarget.StatusCheck> prereqResults, String log, ArrayList<OPatchPatchPrereq> ignorable)
    {
            StringBuffer prereqSummary = new StringBuffer();
            prereqSummary.append("Analyzing prereq results of "+(patch_locn.length() < 1 ? patch_id : patch_locn) +" :\n");
            StringBuffer reason = new StringBuffer();
            boolean failed = false;
            // Copies the caller's list so adding the two fixed prerequisites never changes it; a
            // null list is allowed.
            ArrayList<OPatchPatchPrereq> ignorableList = new ArrayList<OPatchPatchPrereq>();
            if(ignorable != null)
                ignorableList.addAll(ignorable);
            // Active files and executables, and active Windows services from the home, are never
            // treated as failures, whatever their status.
            ignorableList.add(OPatchPatchPrereq.CHECK_ACTIVE_FILES_AND_EXECUTABLES);
            ignorableList.add(OPatchPatchPrereq.CHECK_WINDOWS_ACTIVE_SERVICES_FROM_ORACLE_HOME);

            Set<OPatchPatchPrereq> patchPrereqs = prereqResults.keySet();
            // Every prerequisite is logged, but only failing, non-ignorable ones are added to the
            // reason. Example: three prerequisites with codes 0, 1 and 1 where the second is the
            // active-files check gives one failure, from the third.
            for(OPatchPatchPrereq patchPrereq : patchPrereqs)
            {
                OPatchTarget.StatusCheck status = prereqResults.get(patchPrereq);
                prereqSummary.append(patchPrereq.toString()+" :- "+status.toString());
                if(status.getStatusCode() == 1 && !ignorableList.contains(patchPrereq))
                {
                    failed = true;
                    reason.append("Failed during Analysis: ").append(patchPrereq.toString()+" Failed, "+status.toString());
                }
            }

            // The summary is logged on both success and failure paths.
            OACLogger.info(prereqSummary.toString());

            if(failed)
            {
                // Uses the four-string buildFailedPR form, passing the empty location or ID so the
                // result is keyed the same way as the input.
                if(patch_locn.length() < 1)
                    return OPatchAutoUtil.buildFailedPR("", patch_id, reason.toString(), log);
                return OPatchAutoUtil.buildFailedPR(patch_locn, "", reason.toString(), log);
            }

            // No failing prerequisite, including an empty map, means success.
            if(patch_locn.length() < 1)
                return OPatchAutoUtil.buildSuccessfulPRwithID(patch_id, log);
            return OPatchAutoUtil.buildSuccessfulPR(patch_locn, log);
    }

    /**
     * Patches registered locations directly with no prerequisite analysis.
     */
    public SessionResults applyWithoutAnalyze(SessionPatches patches)
            throws OPatchException
    {
        return patchWithoutAnalyze(patches, false);
    }

    public SessionResults rollbackWithoutAnalyze(SessionPatches patches)
            throws OPatchException
    {
        return patchWithoutAnalyze(patches, true);
    }

    /**
     * Organizes the registered patches and runs apply or rollback over the cropped locations with
     * no analysis step. Only the cropped location list is patched here.
     */
    public SessionResults patchWithoutAnalyze(SessionPatches patches, boolean rollback) throws OPatchException {
        // Same emptiness rule as analyze: apply needs locations, rollback needs locations or IDs.
        if((!rollback && patches.getAllRegisteredPatches().size() < 1)
                || (rollback && patches.getAllRegisteredPatches().size() < 1 && patches.getRegisteredRollbackPatchIDs().size() < 1))
        {
            OACLogger.severe("INVALID : No patches have been registered for this session");
            return new SessionResults(false, rollback);
        }

        SessionResults results = new SessionResults(false, rollback);

        HashMap<String, ArrayList<String>> organizedPatches = getOrganizedListOfPatches(patches);

        // Target-type skips are recorded before patching so they are reported even if patching
        // fails.
        for (String patch : organizedPatches.get(this.SKIPPED_LIST_KEY))
        {
            // Note: this patch is being built since "entireListOfInd..." != "croppedListOfInd"
            results.addPatchResult(buildSkippedPR(patch));
        }

        SessionResults patch_results;

        if (rollback) {
            patch_results = rollbackWithoutAnalyze(organizedPatches.get(this.CROPPED_LIST_KEY));
        } else {
            patch_results = applyWithoutAnalyze(organizedPatches.get(this.CROPPED_LIST_KEY));
        }

        // Patching results are added after the skips, so skipped entries come first in the session
        // results.
        results.addPatchResults(patch_results.getAllResults());

        OACLogger.info(results.collectSessionSummary());

        return results;
    }

    /**
     * Patches from an earlier analysis; the analysis must have been run in apply mode.
     */
    public SessionResults applyWithoutAnalyze(SessionResults analyzeResults)
            throws OPatchException, BinarySessionException
    {
        return patchWithoutAnalyze(analyzeResults, false);
    }

    public SessionResults rollbackWithoutAnalyze(SessionResults analyzeResults)
            throws OPatchException, BinarySessionException
    {
        return patchWithoutAnalyze(analyzeResults, true);
    }

    /**
     * Runs the patching phase from analysis results. The mode must match the analysis; skipped and
     * failed entries are carried over as they are, and only successful ones are patched.
     */
    public SessionResults patchWithoutAnalyze(SessionResults analyzeResults, boolean rollback)
            throws OPatchException, BinarySessionException
    {
        // Mixing modes would patch results built for the other operation, so a mismatch throws
        // before anything is patched.
        if(rollback != analyzeResults.isRollback())
        {
            String msg = "ERROR: Analysis was performed in "
                    + (analyzeResults.isRollback() ? "ROLLBACK" : "APPLY")
                    + " mode, whereas, patching is being attempted for "
                    + (rollback ? "ROLLBACK" : "APPLY");
            throw new BinarySessionException(msg);
        }

        // The new results start with the analysis skips and failures, so the final summary covers
        // every patch of the session.
        SessionResults results = new SessionResults(false, rollback);

        results.addPatchResults(analyzeResults.getSkippedPatches());
        results.addPatchResults(analyzeResults.getFailedPatches());

        boolean need_to_exit = false;

        // With stop-on-prereq-failure set, one failed analysis is enough to skip every patch that
        // passed analysis.
        if(this.sessionOptions.getStopOnPrereqFailure() && analyzeResults.getFailedPatches().size() > 0)
            need_to_exit = true;

        ArrayList<PatchResult> patch_results = analyzeResults.getSuccessfulPatches();

        if(need_to_exit)
        {
            for(PatchResult pr : patch_results)
            {
                // Each result object from the analysis is changed to a skip with a reason and
                // reused, so no patching happens.
                pr.setResultAsSkip();
                pr.setReason("This patch has succeeded during analysis. However, some other patches failed during analysis and hence, ending the session by skipping this patch.");
                results.addPatchResult(pr);
            }

            OACLogger.info(results.collectSessionSummary());

            return results;
        }
        else if(analyzeResults.isNAnalysis() && analyzeResults.getIAnalysisReport() != null)
        {
            // Only a combined analysis with a stored report gives an OPatch-ordered list;
            // per-patch analysis keeps the order of the successful results.
            List<OPatchPatch> orderedList;

            if(rollback)
                orderedList = analyzeResults.getIAnalysisReport().getNRollbackPatches();
            else
                orderedList = analyzeResults.getIAnalysisReport().getNApplyPatches();

            // The reorder helper returns the list it is given, so the order stays as the analysis
            // recorded it.
            patch_results = getSortedListOfPatchResultsFromAnalysisResults(orderedList, patch_results);
        }

        SessionResults deploy_results;

        // Patching failures are recorded per patch; the results are then appended after the
        // carried-over entries.
        if (rollback) {
            deploy_results = rollbackPatchesWithoutAnalyze(patch_results);
        } else {
            deploy_results = applyPatchesWithoutAnalyze(patch_results);
        }

        results.addPatchResults(deploy_results.getAllResults());

        OACLogger.info(results.collectSessionSummary());

        return results;
    }

    /**
     * Patches the given successful analysis results in apply mode.
     */
    private SessionResults applyPatchesWithoutAnalyze(ArrayList<PatchResult> analyze_results) throws OPatchException
    {
        return patchPRsWithoutAnalyze(analyze_results, false);
    }

    private SessionResults rollbackPatchesWithoutAnalyze(ArrayList<PatchResult> analyze_results) throws OPatchException
    {
        return patchPRsWithoutAnalyze(analyze_results, true);
    }

    /**
     * Patches each analysis result in list order. ID-based results are rolled back by installed
     * patch ID; location-based ones are applied or rolled back by location. After the loop, apply
     * backs up system patch metadata, and a rollback with no failed result deletes the stored
     * system patch directories.
     */
    private SessionResults patchPRsWithoutAnalyze(ArrayList<PatchResult> analyze_results, boolean rollback) throws OPatchException
    {
        SessionResults results = new SessionResults(false, rollback);
        boolean new_opatch_session_started = false;
        // Once a patch fails and stop-on-patch-failure is set, every later patch is skipped
        // instead of attempted.
        boolean hit_failure = false;

        OACLogger.info("Started patching operations ...");

        for (PatchResult patch_result : analyze_results)
        {
            new_opatch_session_started = false;
            // The existing result is turned into a skip and reused, rather than a new one built.
            if (hit_failure == true
                    && this.sessionOptions.getStopOnPatchFailure()) {
                patch_result.setReason("This patch has succeeded during analysis. However, some other patches failed during patching and hence, ending the session by skipping this patch.");

                patch_result.setResultAsSkip();
                results.addPatchResult(patch_result);
            }
            else
            {
                try
                {
                    // ID-based results can only occur for rollback, since the analysis only
                    // creates them from registered rollback IDs.
                    if(rollback && patch_result.isPatchIDbased())
                    {
                        String patch_id =patch_result.getPatchID();
                        // The patch is looked up again here, at patching time, rather than taken
                        // from the analysis.
                        OPatchPatch patch = context.getInstalledActivePatch(patch_id);
                        OACLogger.console("Rolling back " + patch_id + " ...");
                        new_opatch_session_started = true;
                        target.NRollback(new OPatchPatch[] { patch });
                        OACLogger.console("Rollback of " + patch_id + " completed.");
                        String logFile = "";
                        if (new_opatch_session_started)
                            logFile = target.getLastSessionLogFile();
                        results.addPatchResult(OPatchAutoUtil.buildSuccessfulPRwithID(patch_id, logFile));
                    }
                    else
                    {
                        // Location-based path: composite detection is repeated because the
                        // analysis result only keeps the location.
                        String patch_locn = patch_result.getPatchLocn();
                        boolean isComposite = OPatchAutoUtil.isComposite(patch_locn);
                        if(rollback)
                        {
                            // If none of the location's patches is still installed and active, the
                            // location is skipped and no OPatch call is made.
                            ArrayList<OPatchPatch> allPatchesList = getPatchListFromPatchLocnForRollback(
                                    patch_locn, isComposite);

                            if (allPatchesList.size() < 1) {
                                results.addPatchResult(OPatchAutoUtil.buildSkippedPR(
                                        patch_locn,
                                        "This Patch does not exist in the home, it cannot be rolled back."));
                                continue;
                            }

                            OACLogger.console("Rolling back " + patch_locn + " ...");
                            new_opatch_session_started = true;

                            // A composite rollback first builds a rollback report and passes that
                            // report to NRollback; a one-off is rolled back from the patch array
                            // directly.
                            if(isComposite)
                            {
                                IAnalysisReport report = target.NRollbackReport(allPatchesList.toArray(new OPatchPatch[allPatchesList.size()]));
                                target.NRollback(report);
                            }
                            else
                                target.NRollback(allPatchesList.toArray(new OPatchPatch[allPatchesList.size()]));

                            OACLogger.console("Rollback of " + patch_locn + " completed.");
                        }
                        else
                        {
                            // Apply takes all constituents of a composite, or a single patch, and
                            // patches them in one NApply call.
                            OPatchPatch[] allPatchArray;
                            if (isComposite) {
                                allPatchArray = OPatchPatch
                                        .getPatchesNoSymbolResolve(patch_locn);
                            } else {
                                OPatchPatch patch = new OPatchPatch(patch_locn);
                                allPatchArray = new OPatchPatch[] { patch };
                            }
                            OACLogger.console("Applying " + patch_locn + " ...");
                            new_opatch_session_started = true;

                            target.NApply(allPatchArray);
                            OACLogger.console("Patch " + patch_locn + " applied.");
                        }

                        // Reached only when the OPatch call returned, so the flag is true and the
                        // log file is always filled in here.
                        String logFile = "";
                        if (new_opatch_session_started)
                            logFile = target.getLastSessionLogFile();
                        results.addPatchResult(OPatchAutoUtil.buildSuccessfulPR(
                                patch_locn, logFile));
                    }
                } catch (Exception e)
                {
                    // The console name uses the ID for ID-based results and the location
                    // otherwise; the failed result gets both, one of them empty.
                    OACLogger.console("Patch "
                            + (patch_result.isPatchIDbased() ? patch_result.getPatchID() : patch_result.getPatchLocn())
                            + " FAILED.");
                    hit_failure = true;
                    OACLogger.printStackTrace(e);
                    String logFile = "";
                    if (new_opatch_session_started)
                        logFile = target.getLastSessionLogFile();
                    // Only Exception is caught here, not Throwable, so an Error ends the patching
                    // loop.
                    results.addPatchResult(OPatchAutoUtil.buildFailedPR(
                            patch_result.getPatchLocn(),
                            patch_result.getPatchID(),
                            "Failed during Patching: ", e, logFile));
                }
            }
        }

        OACLogger.info("... Patching operations Completed.");

        // Backup runs after apply whether or not patches failed, using every system patch recorded
        // by organizing on this object.
        if(!rollback)
        {
            if (this.systemPatches.keySet().size() > 0)
            {
                OACLogger.info("Backing up the SystemPatch metadata ...");
                storeSystemPatchEntities();
            }
        }
        else
        {
            // Stored system patch copies are deleted only if no patch failed, so a partial
            // rollback keeps its metadata.
            if(results.getFailedPatches().size() == 0)
                cleanupSystemPatchEntities();
        }
        return results;
    }

    /**
     * Patches plain locations in apply mode without analysis.
     */
    private SessionResults applyWithoutAnalyze(ArrayList<String> patch_list)
            throws OPatchException
    {
        return patchWithoutAnalyze(patch_list, false);
    }

    private SessionResults rollbackWithoutAnalyze(ArrayList<String> patch_list)
            throws OPatchException
    {
        return patchWithoutAnalyze(patch_list, true);
    }

    /**
     * Like patchPRsWithoutAnalyze but works on plain locations, with no ID-based rollback and no
     * cleanup of stored system patch copies after rollback.
     */
    private SessionResults patchWithoutAnalyze(ArrayList<String> patch_list, boolean rollback)
            throws OPatchException
    {
        SessionResults results = new SessionResults(false, rollback);
        boolean new_opatch_session_started = false;
        boolean hit_failure = false;

        OACLogger.info("Started patching operations ...");

        for (String patch_locn : patch_list) {
            new_opatch_session_started = false;
            // After the first failure with stop-on-patch-failure set, each remaining location gets
            // a new skip result.
            if (hit_failure == true
                    && this.sessionOptions.getStopOnPatchFailure()) {
                results.addPatchResult(OPatchAutoUtil
                        .buildSkippedPR(
                                patch_locn,
                                "This patch has succeeded during analysis. However, some other patches failed during patching and hence, ending the session by skipping this patch."));
            } else {
                try {
                    // Any exception from reading the location, the installed-patch lookup or
                    // OPatch is caught below as a failure of this location.
                    boolean isComposite = OPatchAutoUtil.isComposite(patch_locn);

                    if(rollback)
                    {
                        // Only installed and active constituents are rolled back; a location with
                        // none is skipped with a reason.
                        ArrayList<OPatchPatch> allPatchesList = getPatchListFromPatchLocnForRollback(
                                patch_locn, isComposite);

                        if (allPatchesList.size() < 1) {
                            results.addPatchResult(OPatchAutoUtil
                                    .buildSkippedPR(
                                            patch_locn,
                                            "This Patch does not exist in the home, it cannot be rolled back."));
                            continue;
                        }

                        OACLogger.console("Rolling back " + patch_locn + " ...");
                        new_opatch_session_started = true;

                        // Composite rollback goes through a report, one-off rollback through the
                        // patch array, as in patchPRsWithoutAnalyze.
                        if(isComposite)
                        {
                            IAnalysisReport report = target.NRollbackReport(allPatchesList.toArray(new OPatchPatch[allPatchesList.size()]));
                            target.NRollback(report);
                        }
                        else
                            target.NRollback(allPatchesList.toArray(new OPatchPatch[allPatchesList.size()]));

                        OACLogger.console("Rollback of " + patch_locn + " completed.");
                    }
                    else
                    {
                        OPatchPatch[] allPatchArray;
                        if (isComposite) {
                            allPatchArray = OPatchPatch
                                    .getPatchesNoSymbolResolve(patch_locn);
                        } else {
                            OPatchPatch patch = new OPatchPatch(patch_locn);
                            allPatchArray = new OPatchPatch[] { patch };
                        }
                        OACLogger.console("Applying " + patch_locn + " ...");
                        new_opatch_session_started = true;

                        target.NApply(allPatchArray);
                        OACLogger.console("Patch " + patch_locn + " applied.");
                    }

                    String logFile = "";
                    if (new_opatch_session_started)
                        logFile = target.getLastSessionLogFile();
                    results.addPatchResult(OPatchAutoUtil.buildSuccessfulPR(
                            patch_locn, logFile));
                } catch (Exception e) {
                    OACLogger.console("Patch " + patch_locn + " FAILED.");
                    hit_failure = true;
                    OACLogger.printStackTrace(e);
                    String logFile = "";
                    if (new_opatch_session_started)
                        logFile = target.getLastSessionLogFile();
                    results.addPatchResult(OPatchAutoUtil.buildFailedPR(
                            patch_locn, "Failed during Patching: ", e, logFile));
                }
            }
        }

        OACLogger.info("... Patching operations Completed.");

        // Backup runs only for apply, and only when at least one system patch ID was recorded.
        if (!rollback && (this.systemPatches.keySet().size() > 0)) {
            OACLogger.info("Backing up the SystemPatch metadata ...");
            storeSystemPatchEntities();
        }
        return results;
    }

    /**
     * Full apply: combined analysis, then patching unless the session is analyze-only.
     */
    public SessionResults apply(SessionPatches patches) throws OPatchException, BinarySessionException
    {
        return patch(patches, false);
    }

    public SessionResults rollback(SessionPatches patches) throws OPatchException, BinarySessionException
    {
        return patch(patches, true);
    }

    /**
     * Analyzes all patches in one combined report, then either returns that analysis when the
     * session is analyze-only, or patches from it. Stop-on-prereq-failure and the report's ordered
     * list are applied in patchWithoutAnalyze.
     */
    public SessionResults patch(SessionPatches patches, boolean rollback) throws OPatchException, BinarySessionException {

        if((!rollback && patches.getAllRegisteredPatches().size() < 1)
                || (rollback && patches.getAllRegisteredPatches().size() < 1 && patches.getRegisteredRollbackPatchIDs().size() < 1))
        {
            OACLogger.severe("INVALID : No patches have been registered for this session");
            return new SessionResults(this.ANALYZE, rollback);
        }

        // NAnalyze is used here rather than analyze, so the results carry the combined report for
        // the patching phase.
        SessionResults analyze_results = NAnalyze(patches, rollback);

        // In analyze-only mode nothing is patched and the analysis results are returned directly.
        if (this.ANALYZE)
            return analyze_results;
        return patchWithoutAnalyze(analyze_results, rollback);
    }

    /**
     * Builds the skip result for a sub-patch filtered out by target type; the reason shows the
     * target type in quotes.
     */
    private PatchResult buildSkippedPR(String patch)
    {
        String reason = "This patch is not applicable to this specified target type - \""
                + this.target_type + "\"";

        return OPatchAutoUtil.buildSkippedPR(patch, reason);
    }

    /**
     * Reads patch IDs from a location: all constituents of a composite, or the single patch
     * otherwise. Any SDK failure to read the location propagates.
     */
    private ArrayList<String> getAllPatchIds(String patch_locn, boolean isComposite) throws OPatchException
    {
        ArrayList<String> patchIds = new ArrayList<String>();
        if(isComposite)
        {
            for(OPatchPatch patch : OPatchPatch.getPatchesNoSymbolResolve(patch_locn))
                patchIds.add(patch.getPatchId());
        }
        else
        {
            OPatchPatch patch = new OPatchPatch(patch_locn);
            patchIds.add(patch.getPatchId());
        }

        return patchIds;
    }

    /**
     * Maps a location to its patches that are currently installed and active. Example: a composite
     * with IDs 101, 102, 103 where only 101 and 103 are installed gives two patches; an empty list
     * means nothing to roll back.
     */
    private ArrayList<OPatchPatch> getPatchListFromPatchLocnForRollback(
            String patch_locn, boolean isComposite) throws Exception
    {
        ArrayList<String> patchIds = getAllPatchIds(patch_locn, isComposite);

        ArrayList<OPatchPatch> allPatchesList = new ArrayList<OPatchPatch>();

        // IDs not found in the home are dropped without any message.
        for (String id : patchIds) {
            OPatchPatch patch = target.getContext().getInstalledActivePatch(id);
            if (patch != null)
                allPatchesList.add(patch);
        }

        return allPatchesList;
    }

    /**
     * Orders locations by the first appearance of any of their patch IDs in orderedList. Example:
     * ordered IDs 101, 202, 103 with loc1 holding 101 and 103 and loc2 holding 202 gives [loc1,
     * loc2]. Locations with no ID in the list are left out.
     */
    private ArrayList<String> getSortedListOfLocnsFromAnalysisResults(List<OPatchPatch> orderedList, ArrayList<String> patches) throws OPatchException
    {
        ArrayList<String> patchLocations = new ArrayList<String>();

        for(OPatchPatch single : orderedList)
        {
            String single_id = single.getPatchId();
            for(String patch_locn : patches)
            {
                // Patch IDs are read again for every pair of ordered patch and location, so the
                // cost grows with both list sizes.
                boolean isComposite = OPatchAutoUtil.isComposite(patch_locn);

                ArrayList<String> patchIds = getAllPatchIds(patch_locn, isComposite);

                if(patchIds.contains(single_id))
                {
                    // A location is added once, at its first match, and the break stops at the
                    // first location holding the ID.
                    if(!patchLocations.contains(patch_locn))
                        patchLocations.add(patch_locn);
                    break;
                }
            }
        }

        return patchLocations;
    }

    /**
     * Returns the given list unchanged; orderedList is not used.
     */
    private ArrayList<PatchResult> getSortedListOfPatchResultsFromAnalysisResults(List<OPatchPatch> orderedList, ArrayList<PatchResult> patch_results) throws OPatchException
    {
        return patch_results;
    }

    /**
     * Deletes every stored system patch directory collected while expanding rollback IDs; returns
     * false if any delete fails, though the caller ignores the result.
     */
    private boolean cleanupSystemPatchEntities()
    {
        boolean all_successful = true;

        for (String location : this.registeredSystemPatchStorageLocns)
        {
            if (!OPatchAutoUtil.deleteFileOrDirectory(location))
                all_successful = false;
        }

        return all_successful;
    }

    /**
     * Copies each recorded system patch's bundle.xml to <storage>/system_patches/<ID>/bundle.xml.
     * Returns false if any source is missing or unreadable or any copy fails; other system patches
     * are still processed.
     */
    private boolean storeSystemPatchEntities()
    {
        boolean all_successful = true;
        // Storage sits under ORACLE_HOME, so the backup belongs to the home being patched.
        String sp_storage = this.getOPatchAutoStorageLocation()
                + File.separator + "system_patches";

        for (String sys_patch_ID : this.systemPatches.keySet())
        {
            File source = new File(this.systemPatches.get(sys_patch_ID),
                    "bundle.xml");

            // A missing or unreadable source bundle.xml is logged and counted as a failure, and
            // nothing is created for that ID.
            if (source.exists() && source.canRead())
            {

                String sys_patch_dir = sp_storage + File.separator
                        + sys_patch_ID;

                File destinationDir = new File(sys_patch_dir);
                // The result of mkdirs is not checked; a directory that cannot be created shows up
                // as a failed copy below.
                destinationDir.mkdirs();

                File destination = new File(sys_patch_dir, "bundle.xml");
                // An earlier copy is deleted first so the new bundle.xml replaces it.
                if (destination.exists()) {
                    OACLogger
                            .info("This File already exists and it will be deleted first: "
                                    + destination.getAbsolutePath());
                    destination.delete();
                }

                OACLogger.info("Backing up SystemPatch bundle.xml from \""
                        + this.systemPatches.get(sys_patch_ID) + "\" to \""
                        + sys_patch_dir + "\"");

                if(OPatchAutoUtil.copyFile(source, destination))
                {
                    OACLogger.info("Successfully backed up the bundle.xml");
                }
                else
                {
                    OACLogger.info("Failed to back up the bundle.xml");
                    all_successful = false;
                }
            }
            else
            {
                OACLogger
                        .info("This File does not exist or it cannot be read: "
                                + source.getAbsolutePath());
                all_successful = false;
            }

        }

        return all_successful;
    }

    /**
     * Builds the home's OPatchAuto storage directory; the name is hidden with a leading dot on
     * systems other than Windows.
     */
    private String getOPatchAutoStorageLocation() {
        String storage_locn = this.ORACLE_HOME + File.separator;
        String osName = System.getProperty("os.name", "");
        // os.name values such as "Windows 10" match and use opatchauto_storage; values such as
        // "Linux" fall through to .opatchauto_storage. A missing property gives "" and the hidden
        // name.
        if (osName.matches("[W|w]indows*.*")) {
            storage_locn = storage_locn + "opatchauto_storage";
        } else {
            storage_locn = storage_locn + ".opatchauto_storage";
        }

        return storage_locn;
    }

    /**
     * Expands registered rollback IDs. An ID with a stored bundle.xml is a system patch and is
     * replaced by its sub-patch IDs for the current target type; any other ID is passed through as
     * it is. Duplicates are not removed. A stored bundle.xml that cannot be read fails the call.
     */
    protected ArrayList<String> getValidRollbackPatchIDs(SessionPatches patches) throws OPatchException
    {
        ArrayList<String> validList = new ArrayList<String>();
        for(String patchID : patches.getRegisteredRollbackPatchIDs())
        {
            // Each ID is checked against <storage>/system_patches/<ID>, the same layout
            // storeSystemPatchEntities writes.
            String bundle_locn = getOPatchAutoStorageLocation();
            bundle_locn = bundle_locn + File.separator + "system_patches" + File.separator + patchID;
            File bundleXml = new File(bundle_locn, "bundle.xml");
            if(bundleXml.exists())
            {
                List<String> target_types = new ArrayList<String>();
                // With no target type the list stays empty and is passed on as it is.
                if(null != this.target_type)
                    target_types.add(this.target_type);
                PatchFactory pf = new PatchFactory();
                try
                {
                    Map<String, List<String>> bundle_entries = pf.getPatchIDSFromBundleXML(bundle_locn, target_types);
                    // The directory is recorded for later deletion only when the bundle yields at
                    // least one entry, so cleanup after rollback removes only bundles that were
                    // actually expanded.
                    if(bundle_entries.size() > 0)
                        this.registeredSystemPatchStorageLocns.add(bundle_locn);
                    for(String key : bundle_entries.keySet())
                    {
                        List<String> list = bundle_entries.get(key);
                        validList.addAll(list);
                    }
                }
                catch (Exception e)
                {
                    // The original exception is added to the message text only, not chained as a
                    // cause.
                    throw new OPatchException("Cannot read the stored bundle.xml of system patch "
                            + patchID + ": " + e);
                }
            }
            else
                validList.add(patchID);
        }

        return validList;
    }
}
