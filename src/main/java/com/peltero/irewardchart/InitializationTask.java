package com.peltero.irewardchart;

/**
 * Told of the progress while the database is built from the bundled dump.
 */
public interface InitializationTask {

    void initProgressBar(int max);

    void incrementProgressBar(int progress);
}
