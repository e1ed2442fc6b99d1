/*
 * Plain holder of throughput and count figures for exceptions, errors and warnings; nothing here
 * computes them. Every field starts at zero, exceptionCount through Java's default for an unset
 * double field.
 */
package com.linkedin.performance.loganalysis;

/**
 * This class can be used to show log analysis statistics
 */

public class ErrorPerformanceData { 
    private double exceptionThroughput = 0;
    private double errorThroughput = 0;
    private double warningThroughput = 0;
    private double exceptionCount;
    private double errorCount = 0.0;
    private double warningCount = 0.0;
    
    /**
     * Getters and setters pair one-to-one with the six fields with no checks, so negative or NaN
     * values are kept as given.
     */
    public double getExceptionThroughput() {
        return exceptionThroughput;
    }
    public void setExceptionThroughput(double exceptionThroughput) {
        this.exceptionThroughput = exceptionThroughput;
    }
    
    public double getExceptionCount() {
        return exceptionCount;
    }
    public void setExceptionCount(double exceptionCount) {
        this.exceptionCount = exceptionCount;
    }
    public double getErrorThroughput() {
        return errorThroughput;
    }
    public void setErrorThroughput(double errorThroughput) {
        this.errorThroughput = errorThroughput;
    }
    public double getWarningThroughput() {
        return warningThroughput;
    }
    public void setWarningThroughput(double warningThroughput) {
        this.warningThroughput = warningThroughput;
    }

    public double getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(double errorCount) {
        this.errorCount = errorCount;
    }

    public double getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(double warningCount) {
        this.warningCount = warningCount;
    }

}
