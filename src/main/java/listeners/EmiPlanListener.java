package listeners;

import datamodels.EmiPlansModel;

public interface EmiPlanListener {
    void selectPlan(EmiPlansModel plan, int index);
}
