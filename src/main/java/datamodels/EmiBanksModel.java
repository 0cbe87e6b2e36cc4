package datamodels;

import java.util.ArrayList;
import java.util.List;

public class EmiBanksModel {
    public String id, bank_code, bank_logo, bank_display_name, bank_image_name;
    public ArrayList<EmiPlansModel> emi_list = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getBank_code() { return bank_code; }
    public void setBank_code(String bank_code) { this.bank_code = bank_code; }
    public String getBank_logo() { return bank_logo; }
    public void setBank_logo(String bank_logo) { this.bank_logo = bank_logo; }
    public String getBank_display_name() { return bank_display_name; }
    public void setBank_display_name(String name) { this.bank_display_name = name; }
    public String getBank_image_name() { return bank_image_name; }
    public void setBank_image_name(String name) { this.bank_image_name = name; }
    public List<EmiPlansModel> getEmi_list() { return emi_list; }
    public void setEmi_list(ArrayList<EmiPlansModel> emi_list) { this.emi_list = emi_list; }
}
