package listeners;

import datamodels.PWEUPIOptionsDataModel;

public interface PWEUpiOptionListener {
    void selectUPIOption(PWEUPIOptionsDataModel option, int index);
}
