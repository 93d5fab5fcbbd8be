// Stand-in for the app's backend, which can't be had: an in-memory server on the JDK's HttpServer
// that answers the app's endpoints in the Response envelope.
package stubs

import com.google.protobuf.ByteString
import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.ReadTaskProto.ReadingItem
import com.ralreza.prototype.data.proto.ResponseProto.Response
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class Backend(port: Int) {
    val groups = ArrayList<HongBaoGroup>()
    val hongBaos = HashMap<Int, MutableList<HongBao>>()
    val items = ArrayList<ReadingItem>()
    val routes = HashMap<String, (ByteArray) -> Response>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    init {
        routes["hongBao/getGroupList"] = { ok(HongBaoGroup.HongBaoGroupList.newBuilder().addAllGroups(groups).build()) }
        routes["hongBao/qiangWenHao"] = { body ->
            val id = QueryRightRequest.parseFrom(body).groupId
            val group = groups.first { it.id == id }
            if (group.hasRight()) answer(0, "", group.right) else ok(null)
        }
        routes["hongBao/getHongBaoList"] = { body ->
            val req = HongBaoListRequest.parseFrom(body)
            val page = hongBaos[req.groupId].orEmpty().filter { req.lastId == 0 || it.id < req.lastId }
            ok(HongBao.HongBaoList.newBuilder().addAllItems(page.sortedByDescending { it.id }.take(10)).build())
        }
        routes["hongBao/getLatestHongBao"] = { body ->
            val req = HongBaoListRequest.parseFrom(body)
            ok(hongBaos[req.groupId].orEmpty().filter { it.id > req.lastId }.maxByOrNull { it.id })
        }
        routes["hongBao/qiangHongBao"] = { body ->
            val id = QiangHongBaoRequest.parseFrom(body).hongBaoId
            val list = hongBaos.values.first { list -> list.any { it.id == id } }
            val i = list.indexOfFirst { it.id == id }
            val hongBao = list[i]
            if (hongBao.count == 0) answer(3, "no shares left", null)
            else {
                val share = hongBao.amount / hongBao.count
                list[i] = hongBao.toBuilder().setAmount(hongBao.amount - share).setCount(hongBao.count - 1).build()
                ok(QiangHongBaoResponse.newBuilder().setAmount(share).build())
            }
        }
        routes["reading/getItems"] = { ok(ReadingItem.ReadingItemList.newBuilder().addAllItems(items).build()) }
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes()
            val response = synchronized(this) { routes.getValue(exchange.requestURI.path.substring(1))(body) }
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(response.toByteArray()) }
        }
        server.start()
    }

    fun answer(code: Int, msg: String, data: MessageLite?): Response =
        Response.newBuilder().setCode(code).setMsg(msg).setData(data?.toByteString() ?: ByteString.EMPTY).build()

    private fun ok(data: MessageLite?) = answer(1, "", data)

    fun stop() = server.stop(0)
}
