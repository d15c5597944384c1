/*
 * Evaluates a synthetic channel given on the command line: the expression, the evaluator name,
 * then one value per channel ch0, ch1 and so on. It prints the result when build and validate both
 * succeed, else the stored error message.
 */
import com.elsano.qc.channelFunctions.DependentChannel;
import com.elsano.qc.channelFunctions.ExpEvaluatorType;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel;
import com.elsano.qis.commsdeviceinterface.deviceChannels.Channel_Expression;
import com.elsano.qis.commsdeviceinterface.deviceChannels.evalex.SynChExpression;

/**
 * Evaluates a synthetic channel: SynChExample "expression" EVAL_EX|JANINO ch0Value ch1Value ...
 */
public class SynChExample {

    public static void main(String[] args) {
        // Arguments after the first two become channels, so three values give ch0 to ch2; fewer
        // than two arguments makes the array size negative.
        DependentChannel[] dependentChannels = new DependentChannel[args.length - 2];
        for (int i = 0; i < dependentChannels.length; i++) {
            Channel channel = new Channel();
            channel.setChannelValue(Double.parseDouble(args[i + 2]));
            dependentChannels[i] = new DependentChannel(channel, null);
        }
        Channel_Expression channelExpression = new Channel_Expression(args[0], dependentChannels);
        SynChExpression synChExpression = new SynChExpression(channelExpression, ExpEvaluatorType.valueOf(args[1]));
        if (synChExpression.build() && synChExpression.validate()) {
            System.out.println(synChExpression.evaluate());
        } else {
            System.out.println(synChExpression.getErrorMsg());
        }
    }
}
