/*
 * Immutable pair of a home path and a target type.
 */
package oracle.opatchauto.core.binary;

/**
 * The home that a session patches, and its target type (null or "" for none).
 */
public class SessionTarget
{
    /**
     * Read directly as a field, for example by getOptionDetails.
     */
    public final String ORACLE_HOME;

    private final String targetType;

    public SessionTarget(String oracleHome, String targetType)
    {
        this.ORACLE_HOME = oracleHome;
        this.targetType = targetType;
    }

    public String getTargetType()
    {
        return targetType;
    }
}
