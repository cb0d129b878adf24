package com.nornera.android.private_;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.log.Logger2;

/**
 * Asks the user whether to keep a picture an ad offers (MRAID storePicture) and, on yes, downloads
 * it into the device's pictures. Closes either way.
 */
public class PictureStoreFragment extends BaseFragment
{
    private static final String ARG_URL = "url";

    public static PictureStoreFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        PictureStoreFragment fragment = new PictureStoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        final String url = getArguments().getString(ARG_URL);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Save picture")
                .setMessage("Save this picture to your device?")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        store(getActivity().getApplicationContext(), url);
                        close();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        close();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        close();
                    }
                })
                .create();
        dialog.show();
    }

    private static void store(final Context context, final String url)
    {
        HttpLoader.load(context, url, new LoadCallback<Bitmap>()
        {
            @Override
            public void onLoaded(Bitmap picture)
            {
                String name = url.substring(url.lastIndexOf('/') + 1);
                if (MediaStore.Images.Media.insertImage(context.getContentResolver(), picture, name, url) == null)
                {
                    Logger2.warn("The picture " + url + " could not be stored");
                }
            }

            @Override
            public void onError(NorneRaException exception)
            {
                Logger2.warn("The picture " + url + " could not be downloaded: " + exception.getMessage());
            }
        });
    }
}
