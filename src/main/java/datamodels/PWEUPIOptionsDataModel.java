package datamodels;

import java.util.ArrayList;

public class PWEUPIOptionsDataModel {
    public String image, key, lable;
    public boolean show_label;
    public ArrayList<PWEUPIPspDataModel> psp_list = new ArrayList<>();

    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getLable() { return lable; }
    public void setLable(String lable) { this.lable = lable; }
    public boolean isShow_label() { return show_label; }
    public void setShow_label(boolean show_label) { this.show_label = show_label; }
    public ArrayList<PWEUPIPspDataModel> getPsp_list() { return psp_list; }
    public void setPsp_list(ArrayList<PWEUPIPspDataModel> psp_list) { this.psp_list = psp_list; }
}
