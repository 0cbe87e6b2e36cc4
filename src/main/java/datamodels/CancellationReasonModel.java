package datamodels;

public class CancellationReasonModel {
    public String reason;
    public boolean selected_flag;

    public CancellationReasonModel(String reason) {
        this.reason = reason;
    }

    public String getReason() { return reason; }

    public boolean isSelected_flag() { return selected_flag; }

    public void setSelected_flag(boolean selected_flag) { this.selected_flag = selected_flag; }
}
