package beldetia.marvin.util;

/**
 * Observes the progress of a long task.
 */
public interface MProgressMonitor {
}
