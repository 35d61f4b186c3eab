package com.iqiyi.hotfix.patchreporter;

import com.iqiyi.hotfix.patchrequester.PatchRequestResult;

/**
 * The outcome of merging one downloaded patch, handed to {@link BaseReporter#report}.
 */
public final class PatchResult2 {
    private final int processRe;
    private final String errMsg;
    private final long processTime;
    private final PatchRequestResult patchInfo;
    private final Object[] args;

    /**
     * @param processRe   the merge result code (0 is success)
     * @param errMsg      the error message of a failed merge, if any
     * @param processTime the merge time in milliseconds
     * @param patchInfo   the patch that was requested and downloaded
     * @param args        the extra arguments given with the request
     */
    public PatchResult2(int processRe, String errMsg, long processTime, PatchRequestResult patchInfo, Object[] args) {
        this.processRe = processRe;
        this.errMsg = errMsg;
        this.processTime = processTime;
        this.patchInfo = patchInfo;
        this.args = args;
    }

    public int getProcessRe() {
        return processRe;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public long getProcessTime() {
        return processTime;
    }

    public PatchRequestResult getPatchInfo() {
        return patchInfo;
    }

    public Object[] getArgs() {
        return args;
    }
}
