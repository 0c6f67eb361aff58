/*
 * Hosts the user-info step as two tabs, one showing a person form and one an enterprise form, in
 * the R.id.perfectInfo_fragment container. Phone and password come from the arguments in onCreate
 * and are copied into a new Bundle for every form it creates. onCreateView wires both tab labels
 * and then calls init, which puts the person form in place on first creation. A tab tap recolours
 * the labels, switches which underline is visible and replaces the container's form with a new
 * instance.
 */
package rocks.wubo.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import rocks.wubo.R;

public class FillInUserInfoFragment extends Fragment {
    private TextView person, enterprise;
    private ImageView personLine, enterpriseLine;
    private String phone = null;
    private String password = null;
    /**
     * args is expected to hold register_phone and register_password, as FillInRegValidFragment
     * supplies them.
     */
    public static FillInUserInfoFragment getInstance(Bundle args)
    {
        FillInUserInfoFragment mFragment = new FillInUserInfoFragment();
        mFragment.setArguments(args);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments, phone and password stay null and are passed on as null to the forms.
        if(getArguments()!=null)
        {
            phone = getArguments().getString("register_phone");
            password = getArguments().getString("register_password");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fill_in_user_info, container,false);
        personLine = (ImageView)view.findViewById(R.id.perfectInfo_personLine);
        enterpriseLine = (ImageView)view.findViewById(R.id.perfectInfo_enterpriseLine);
        person = (TextView)view.findViewById(R.id.perfectInfo_person);
        person.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPerson();
            }
        });
        enterprise = (TextView)view.findViewById(R.id.perfectInfo_enterprise);
        enterprise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEnterprise();
            }
        });
        init();
        return view;
    }
    /**
     * Shows the person form by default; it uses add, so it adds only while the container holds no
     * form (a recreated activity restores its form itself), otherwise forms would stack in it.
     */
    private void init(){
        // Only the label colour is set here; which underline shows at start is left to the layout.
        person.setTextColor(Color.BLUE);
        FragmentManager manager = getFragmentManager();
        if (manager.findFragmentById(R.id.perfectInfo_fragment) != null) return;
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("register_phone", phone);
        args.putString("register_password", password);
        FillInPersonFragment fillPerson = FillInPersonFragment.getInstance(args);
        transaction.add(R.id.perfectInfo_fragment, fillPerson);
        transaction.commit();
    }
    /**
     * Each tap builds a new form, so tapping even the tab already shown replaces its form and
     * drops anything typed into it.
     */
    private void setPerson(){
        //跳转页面
        person.setTextColor(Color.BLUE);
        enterprise.setTextColor(Color.BLACK);
        personLine.setVisibility(View.VISIBLE);
        enterpriseLine.setVisibility(View.INVISIBLE);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("register_phone", phone);
        args.putString("register_password", password);
        FillInPersonFragment fillPerson = FillInPersonFragment.getInstance(args);
        // replace rather than add keeps exactly one form in the container when switching tabs.
        transaction.replace(R.id.perfectInfo_fragment, fillPerson);
        transaction.commit();
    }
    /**
     * The mirror of setPerson: enterprise label blue with its underline shown, and an enterprise
     * form put in the container.
     */
    private void setEnterprise(){
        person.setTextColor(Color.BLACK);
        enterprise.setTextColor(Color.BLUE);
        personLine.setVisibility(View.INVISIBLE);
        enterpriseLine.setVisibility(View.VISIBLE);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        Bundle args = new Bundle();
        args.putString("register_phone", phone);
        args.putString("register_password", password);
        FillInEnterpriseFragment fillEnterprise = FillInEnterpriseFragment.getInstance(args);
        transaction.replace(R.id.perfectInfo_fragment, fillEnterprise);
        transaction.commit();
    }
}
