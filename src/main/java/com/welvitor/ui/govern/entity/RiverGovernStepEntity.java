/*
 * Holds one governance stage as plain get/set fields: ids, name, sequence, content text, a string
 * state and a completion flag. Nothing is validated or derived, and every value is stored exactly
 * as it is set.
 */
package com.welvitor.ui.govern.entity;

public class RiverGovernStepEntity {

    private String stageId;
    private String stageName;
    private String governanceId;
    /**
     * The sequence is held as text, and no numeric check is made on it.
     */
    private String stageSeq;
    private String stageContent;

    /**
     * Exposed through isOver() and setOver(), so bean-style tools see this property as "over"
     * rather than "isOver".
     */
    private boolean isOver;
    private String state;

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getStageName() {
        return stageName;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public String getGovernanceId() {
        return governanceId;
    }

    public void setGovernanceId(String governanceId) {
        this.governanceId = governanceId;
    }

    public String getStageSeq() {
        return stageSeq;
    }

    public void setStageSeq(String stageSeq) {
        this.stageSeq = stageSeq;
    }

    public String getStageContent() {
        return stageContent;
    }

    public void setStageContent(String stageContent) {
        this.stageContent = stageContent;
    }

    public boolean isOver() {
        return isOver;
    }

    public void setOver(boolean over) {
        isOver = over;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
