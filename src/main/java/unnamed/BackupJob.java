package unnamed;

// State of a backup being written; a restore is refused while it runs.
public final class BackupJob
{
    public static volatile boolean running;
}
