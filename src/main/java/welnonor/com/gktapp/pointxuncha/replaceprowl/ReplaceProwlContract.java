/*
 * Pairs the screen's view and presenter interfaces: the presenter loads and submits data, and the
 * view shows the person list and a success message.
 */
package welnonor.com.gktapp.pointxuncha.replaceprowl;

import welnonor.com.gktapp.common.BasePresenter;
import welnonor.com.gktapp.common.BaseView;
import welnonor.com.gktapp.pointxuncha.data.model.PersonModel;

import java.util.List;

/**
 * 代巡契约类
 */

public class ReplaceProwlContract {

    interface View extends BaseView<Presenter> {

        void showPersons(List<PersonModel>persionList);
        void showSuccessDialog(String message);
    }

    interface Presenter extends BasePresenter {

        void loadDatas(boolean show);

        void submitDatas(String employeeNo);
    }
}
