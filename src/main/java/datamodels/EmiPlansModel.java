package datamodels;

public class EmiPlansModel {
    public String emi_plan_id, emi_desc;
    public double emi_amount, principal_amount, emi_tenure, emi_roi, emi_process_flat, emi_discount, emi_interest, emi_total_cost;

    public String getEmi_plan_id() { return emi_plan_id; }
    public void setEmi_plan_id(String v) { emi_plan_id = v; }
    public String getEmi_desc() { return emi_desc; }
    public void setEmi_desc(String v) { emi_desc = v; }
    public double getEmi_amount() { return emi_amount; }
    public void setEmi_amount(double v) { emi_amount = v; }
    public double getPrincipal_amount() { return principal_amount; }
    public void setPrincipal_amount(double v) { principal_amount = v; }
    public double getEmi_tenure() { return emi_tenure; }
    public void setEmi_tenure(double v) { emi_tenure = v; }
    public double getEmi_roi() { return emi_roi; }
    public void setEmi_roi(double v) { emi_roi = v; }
    public double getEmi_process_flat() { return emi_process_flat; }
    public void setEmi_process_flat(double v) { emi_process_flat = v; }
    public double getEmi_discount() { return emi_discount; }
    public void setEmi_discount(double v) { emi_discount = v; }
    public double getEmi_interest() { return emi_interest; }
    public void setEmi_interest(double v) { emi_interest = v; }
    public double getEmi_total_cost() { return emi_total_cost; }
    public void setEmi_total_cost(double v) { emi_total_cost = v; }
}
