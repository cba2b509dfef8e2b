package unnamed;

// Steps of a restore from a backup file, as shown by BackupRestoreActivity.
public enum RestoreState
{
    LOADING,
    READY,
    RESTORING,
    DONE,
    FAILED
}
