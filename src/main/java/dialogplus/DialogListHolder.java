package dialogplus;

/**
 * Marker for holders whose content is a list; it adds no methods.
 */
public interface DialogListHolder extends DialogViewHolder{

}
