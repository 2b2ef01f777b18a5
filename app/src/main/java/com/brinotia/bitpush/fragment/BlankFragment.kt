/*
 * A fragment that inflates a fixed layout, keeps one string argument passed through newInstance,
 * and passes a Uri to its host when onButtonPressed is called. The host context must implement
 * OnFragmentInteractionListener, or onAttach throws. The listener is cleared in onDetach so a
 * detached host is not kept.
 */
package com.brinotia.bitpush.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brinotia.bitpush.R

private const val ARG_PARAM1 = "param1"

class BlankFragment : BasicFragment() {

    private var param1: String? = null

    private var listener: OnFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments is null when the fragment was built without newInstance, and then param1 stays
        // null.
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_blank, container, false)
    }

    /**
     * Does nothing before onAttach or after onDetach, because listener is null then.
     */
    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }


    interface OnFragmentInteractionListener {

        fun onFragmentInteraction(uri: Uri)
    }

    companion object {


        /**
         * The value goes into the arguments Bundle so the framework can restore it when it
         * recreates the fragment.
         */
        @JvmStatic
        fun newInstance(param1: String): BlankFragment {
            val fragment = BlankFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            fragment.arguments = args
            return fragment
        }
    }
}
