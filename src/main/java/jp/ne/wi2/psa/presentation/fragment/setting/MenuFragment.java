package jp.ne.wi2.psa.presentation.fragment.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.databinding.FragmentMenuBinding;
import jp.ne.wi2.psa.presentation.fragment.base.BaseHandlerFragment;

/**
 * The menu tab: a frame (menu_container) holding the menu list, in which the menu's screens replace
 * one another through the activity's fragment manager.
 */
public class MenuFragment extends BaseHandlerFragment {

    private static final int MSG_INIT_MENU = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return FragmentMenuBinding.inflate(inflater, container, false).getRoot();
    }

    /**
     * Puts the menu list into the frame. When the pager makes this view again, the screen that was
     * shown in the old frame is made again in the new one.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        Fragment shown = fragmentManager.findFragmentById(R.id.menu_container);
        if (shown == null) {
            fragmentManager.beginTransaction().replace(R.id.menu_container, new MenuListFragment()).commit();
        } else {
            fragmentManager.beginTransaction().detach(shown).attach(shown).commit();
        }
    }

    /**
     * Goes back to the menu list (the menu tab was tapped again), once this fragment is resumed.
     */
    public void sendMessageInitMenu() {
        sendMessage(MSG_INIT_MENU);
    }

    @Override
    public void processMessage(Message msg) {
        if (msg.what == MSG_INIT_MENU) {
            requireActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            if (MenuListFragment.fragment != null) {
                MenuListFragment.fragment.setFirstFragmentFlag(true);
            }
        }
    }
}
